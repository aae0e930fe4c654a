/*
 * On confirm, clears the image loader's cache; unlike the account screen's listener, it refreshes
 * no shown size. Cancel does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.ImageLoader;
import com.qihoo.explorer.view.ActionListener;

final class ClearCacheConfirmListener implements ActionListener {
    final SettingActivity activity;

    ClearCacheConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onConfirm() {
        ImageLoader.clearCache();
    }

    @Override
	public final void onCancel() {
    }
}
