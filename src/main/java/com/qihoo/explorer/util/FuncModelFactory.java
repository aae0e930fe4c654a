/*
 * Maps each FuncType to a FuncModel holding an icon drawable, a localized title, the type and the
 * caller's position, and opens the matching screen when a function is launched. For the six file
 * categories, createFuncModel also registers a FileCategory in the shared static
 * BrowseCategoryFragment.categoryInfoMap the first time that category is seen, so that map fills
 * as a side effect of building models. Preferences reached through the CommonPreferences singleton
 * hold a default function order and the date the clean screen was last opened.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.AlbumActivity;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.afs.AFSActivity;
import com.qihoo.explorer.clean.FileCleanActivity;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.config.FuncType;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FuncModel;
import com.qihoo.explorer.recycle.RecycleManagerActivity;
import com.qihoo.explorer.transport.DragonflyActivity;

import java.util.HashMap;

public final class FuncModelFactory {

    /**
     * Returns null for any FuncType no branch matches; strings come from the application context,
     * so no activity is needed to build a model.
     */
    public static FuncModel createFuncModel(FuncType category, int position) {

        FuncModel funcModel = null;
        Context context = QihooApplication.getAppContext();
        
        // The map is static and shared; the containsKey guard never replaces an entry, so building
        // APK at position 0 and again at position 3 adds only one FileCategory.
        HashMap<FileCategory2, FileCategory> map = BrowseCategoryFragment.categoryInfoMap;
        if (FuncType.APK == category) {
            if (!map.containsKey(FileCategory2.APK)) {
                map.put(FileCategory2.APK, new FileCategory(context.getString(R.string.category_apk), R.drawable.c_icon_apk, FileCategory2.APK));
            }
            // position is passed through unchanged and does not affect the icon or title chosen.
            funcModel = new FuncModel(R.drawable.c_icon_apk, context.getString(R.string.category_apk), category, position);
        } else if (FuncType.ARCHIVE == category) {
            if (!map.containsKey(FileCategory2.ARCHIVE)) {
                map.put(FileCategory2.ARCHIVE, new FileCategory(context.getString(R.string.category_archive), R.drawable.c_icon_archive, FileCategory2.ARCHIVE));
            }
            funcModel = new FuncModel(R.drawable.c_icon_archive, context.getString(R.string.category_archive), category, position);
        } else if (FuncType.AUDIO == category) {
            if (!map.containsKey(FileCategory2.AUDIO)) {
                map.put(FileCategory2.AUDIO, new FileCategory(context.getString(R.string.category_audio), R.drawable.c_icon_audio, FileCategory2.AUDIO));
            }
            funcModel = new FuncModel(R.drawable.c_icon_audio, context.getString(R.string.category_audio), category, position);
        } else if (FuncType.DOCUMENT == category) {
            if (!map.containsKey(FileCategory2.DOCUMENT)) {
                map.put(FileCategory2.DOCUMENT, new FileCategory(context.getString(R.string.category_document), R.drawable.c_icon_document, FileCategory2.DOCUMENT));
            }
            funcModel = new FuncModel(R.drawable.c_icon_document, context.getString(R.string.category_document), category, position);
        } else if (FuncType.IMAGE == category) {
            if (!map.containsKey(FileCategory2.IMAGE)) {
                map.put(FileCategory2.IMAGE, new FileCategory(context.getString(R.string.category_image), R.drawable.c_icon_image, FileCategory2.IMAGE));
            }
            funcModel = new FuncModel(R.drawable.c_icon_image, context.getString(R.string.category_image), category, position);
        } else if (FuncType.VIDEO == category) {
            if (!map.containsKey(FileCategory2.VIDEO)) {
                map.put(FileCategory2.VIDEO, new FileCategory(context.getString(R.string.category_video), R.drawable.c_icon_video, FileCategory2.VIDEO));
            }
            funcModel = new FuncModel(R.drawable.c_icon_video, context.getString(R.string.category_video), category, position);
        } else if (FuncType.CLEAN == category) {
            // CLEAN, REMOTE, DRAGONFLY and RECYCLE_BIN open their own screens, so they get a model
            // but no map entry.
            funcModel = new FuncModel(R.drawable.c_icon_clean, context.getString(R.string.clean_file), category, position);
        } else if (FuncType.REMOTE == category) {
            funcModel = new FuncModel(R.drawable.c_icon_remote, context.getString(R.string.afs_name), category, position);
        } else if (FuncType.DRAGONFLY == category) {
            funcModel = new FuncModel(R.drawable.c_icon_transport, context.getString(R.string.dragonfly_title), category, position);
        } else if (FuncType.RECYCLE_BIN == category) {
            funcModel = new FuncModel(R.drawable.c_icon_recycle_bin, context.getString(R.string.recycle_name), category, position);
        }
        return funcModel;
    }

    /**
     * Once only, stores an index for nine function types as strings keyed by String.valueOf of the
     * type, IMAGE "0" through RECYCLE_BIN "8"; REMOTE gets no index.
     */
    private static void initGuideConfig() {

        if (!isGuideInited()) {
            getPrefs().putString(String.valueOf(FuncType.IMAGE), "0");
            getPrefs().putString(String.valueOf(FuncType.VIDEO), "1");
            getPrefs().putString(String.valueOf(FuncType.AUDIO), "2");
            getPrefs().putString(String.valueOf(FuncType.DOCUMENT), "3");
            getPrefs().putString(String.valueOf(FuncType.APK), "4");
            getPrefs().putString(String.valueOf(FuncType.ARCHIVE), "5");
            getPrefs().putString(String.valueOf(FuncType.CLEAN), "6");
            getPrefs().putString(String.valueOf(FuncType.DRAGONFLY), "7");
            getPrefs().putString(String.valueOf(FuncType.RECYCLE_BIN), "8");
            // Without this flag isGuideInited stays false and every call would rewrite the
            // indices, overwriting any order saved later.
            getPrefs().putBoolean("inited_guide_config", true);
        }
    }

    public static void launchFunc(FuncType category, Context context) {

        // APK, ARCHIVE, AUDIO, DOCUMENT and VIDEO start nothing here; only IMAGE, CLEAN,
        // DRAGONFLY, REMOTE and RECYCLE_BIN start an activity with the caller's context.
        if (FuncType.APK == category) {
            // do nothing here
        } else if (FuncType.ARCHIVE == category) {
            // do nothing here
        } else if (FuncType.AUDIO == category) {
            // do nothing here
        } else if (FuncType.DOCUMENT == category) {
            // do nothing here
        } else if (FuncType.IMAGE == category) {
            Intent intent = new Intent(context, AlbumActivity.class);
            context.startActivity(intent);
        } else if (FuncType.VIDEO == category) {
            // do nothing here
        } else if (FuncType.CLEAN == category) {
            // Sets the adapter's static blinkStopped flag before opening the clean screen.
            CategoryGuideAdapter.blinkStopped = true;
            Intent intent = new Intent(context, FileCleanActivity.class);
            context.startActivity(intent);
            // startActivity returns before the screen runs, so this date marks when cleaning was
            // launched, not when it finished.
            getPrefs().putString("clean_last_date", AppUtils.getTodayDateString());
        } else if (FuncType.DRAGONFLY == category) {
            Intent intent = new Intent(context, DragonflyActivity.class);
            context.startActivity(intent);
        } else if (FuncType.REMOTE == category) {
            Intent intent = new Intent(context, AFSActivity.class);
            context.startActivity(intent);
        } else if (FuncType.RECYCLE_BIN == category) {
            Intent intent = new Intent(context, RecycleManagerActivity.class);
            context.startActivity(intent);
        }
    }

    private static boolean isGuideInited() {

        // Defaults to false, so preferences without the flag count as not initialized.
        return getPrefs().getBoolean("inited_guide_config", false);
    }

    private static CommonPreferences getPrefs() {

        // The singleton is looked up on each call; this class keeps no reference to it.
        return CommonPreferences.getInstance();
    }
}
