package com.qihoo.explorer.adapter;

final class BlinkRunnable implements Runnable {
    final CategoryGuideAdapter adapter;

    BlinkRunnable(CategoryGuideAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Each step posts the next one itself until animateCleanIcon() reaches its step limit.
        this.adapter.animateCleanIcon();
    }
}
