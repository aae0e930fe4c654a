package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.IClearModule;
import com.qihoo360.mobilesafe.opti.i.IFunctionManager;
import com.qihoo360.mobilesafe.opti.i.cloudquery.IClearQuery;
import com.qihoo360.mobilesafe.opti.i.processclear.IProcessCleaner;
import com.qihoo360.mobilesafe.opti.i.trashclear.ITrashClear;
import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;

/**
 * The module Entry.getModule hands to the host: one per process, keeping the host's context and
 * function manager, and making the engine's implementations of the host's interfaces.
 */
public class CleanConfig implements IClearModule {

    private static CleanConfig instance;

    public Context context;
    public IFunctionManager functionManager;

    private CleanConfig() {
    }

    public static synchronized CleanConfig getInstance() {
        if (instance == null) {
            instance = new CleanConfig();
        }
        return instance;
    }

    /**
     * The file the plug-in's code was loaded from: here the host's own package file, as the
     * engine is built into the host. null before the entry has set a context.
     */
    public String getPluginPath() {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        return ctx.getApplicationInfo().sourceDir;
    }

    @Override
    public IClearQuery getClearQueryImpl(Context context) {
        return new TrashManager(context);
    }

    @Override
    public IProcessCleaner getProcessCleanerImpl(Context context) {
        return new ProcessClearManager(context);
    }

    @Override
    public ITrashClear getTrashClearImpl(Context context) {
        return new TrashManager2(context);
    }

    /**
     * The list numbers 2 (caches), 3 (APK files) and 4 (uninstalled residue) are the trash white
     * list of kind 32, 34 and 33; the others are the user's process list.
     */
    @Override
    public IUserBWList getUserBWListImpl(Context context, int type) {
        switch (type) {
        case 2:
            return ApkCache.getInstance(context).getUserBWList(32);
        case 3:
            return ApkCache.getInstance(context).getUserBWList(34);
        case 4:
            return ApkCache.getInstance(context).getUserBWList(33);
        default:
            return new UserBWListAdapter(context);
        }
    }
}
