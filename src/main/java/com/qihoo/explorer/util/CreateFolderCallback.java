/*
 * Handles the name typed into the new-folder dialog. On the Dir tab it creates the directory under
 * the current path, toasts the outcome and re-registers the media receiver. On any other tab it
 * asks the cloud fragment to create the folder.
 */
package com.qihoo.explorer.util;

import android.content.Context;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.view.InputCallback;

final class CreateFolderCallback implements InputCallback {

    private final Context context;

    CreateFolderCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onInput(String inputText) {
        if (MainActivity.currentTab == NavigationMode.Dir) {
            String curPath = BrowseDirFragment.currentPath;
            boolean suc = FileUtils.createDirectory(curPath + inputText);
            AndroidUtils.showToast(context, (suc) ? R.string.create_suc : R.string.create_fail);
            ((MainActivity) context).dirFragment.registerMediaReceiver();
        } else {
            ((MainActivity) context).cloudFragment.createCloudFolder(inputText);
        }
    }
}
