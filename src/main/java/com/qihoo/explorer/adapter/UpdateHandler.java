/*
 * Handler tied to an AlbumNavAdapter, on which the adapter posts its delayed blink tasks.
 */
package com.qihoo.explorer.adapter;

import android.os.Handler;

final class UpdateHandler extends Handler {
    final AlbumNavAdapter owner;

    UpdateHandler(AlbumNavAdapter adapter) {
        this.owner = adapter;
    }
}
