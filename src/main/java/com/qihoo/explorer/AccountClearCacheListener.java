/*
 * On confirm, clears the image loader's cache and then has the account screen refresh its shown
 * cache size, so the new size reflects the cleared cache; cancel does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.ImageLoader;
import com.qihoo.explorer.view.ActionListener;

final class AccountClearCacheListener implements ActionListener {
    final AccountActivity activity;

    AccountClearCacheListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onConfirm() {
        ImageLoader.clearCache();
        activity.refreshCacheSize();
    }

    @Override
	public final void onCancel() {
    }
}
