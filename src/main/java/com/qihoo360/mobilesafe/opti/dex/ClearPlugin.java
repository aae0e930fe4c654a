package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import com.qihoo360.i.IPlugin;
import com.qihoo360.i.IPluginManager;

/**
 * The plug-in object Entry.create hands to a host that loads it as a plug-in: one per process,
 * keeping the host's context and plug-in manager.
 */
public class ClearPlugin implements IPlugin {

    private static ClearPlugin instance;

    public Context context;
    public IPluginManager pluginManager;

    private ClearPlugin() {
    }

    public static synchronized ClearPlugin getInstance() {
        if (instance == null) {
            instance = new ClearPlugin();
        }
        return instance;
    }

    public void init(Context context, IPluginManager pluginManager) {
        this.context = context;
        this.pluginManager = pluginManager;
    }
}
