/*
 * Android Handler holding a CategoryGuideAdapter reference; it overrides no Handler methods.
 */
package com.qihoo.explorer.adapter;

import android.os.Handler;

final class BlinkHandler extends Handler {
    final CategoryGuideAdapter adapter;

    BlinkHandler(CategoryGuideAdapter adapter) {
        this.adapter = adapter;
    }
}
