/*
 * Passes cloud SDK session events to BrowseCloudFragment: an invalid cookie becomes message 1001
 * on the fragment's uiHandler, and new tokens are ignored.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.yunpan.sdk.android.model.IYunpanInterface;

final class CloudAuthCallback implements IYunpanInterface {
    final BrowseCloudFragment fragment;

    CloudAuthCallback(BrowseCloudFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.qihoo.yunpan.sdk.android.model.IYunpanInterface
    public final void onNewUserToken(String userId, String token) {
    }

    @Override // com.qihoo.yunpan.sdk.android.model.IYunpanInterface
    public final void onUserCookieInvalid(String userId) {
        this.fragment.uiHandler.sendEmptyMessage(1001);
    }
}
