/*
 * Handles the name typed into the new-file dialog: it creates that file under the directory
 * browser's current path, toasts the outcome and re-registers the directory fragment's media
 * receiver.
 */
package com.qihoo.explorer.util;

import android.content.Context;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.view.InputCallback;

final class CreateFileCallback implements InputCallback {

    private final Context context;

    CreateFileCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onInput(String result) {
        String curPath = BrowseDirFragment.currentPath;
        // No separator is added between the path and the name.
        boolean suc = FileUtils.createFile(curPath + result);
        AndroidUtils.showToast(context, (suc) ? R.string.create_suc : R.string.create_fail);
        ((MainActivity) context).dirFragment.registerMediaReceiver();
    }
}
