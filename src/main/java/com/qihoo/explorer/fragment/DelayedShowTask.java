package com.qihoo.explorer.fragment;

/**
 * Deferred part of showing the category guide: redraws the guide grid once it is laid out, so
 * counts filled in meanwhile by the category scan appear. Does nothing once the fragment has left
 * the guide (currentPath no longer the root "/").
 */
final class DelayedShowTask implements Runnable {
    final BrowseCategoryFragment fragment;

    DelayedShowTask(BrowseCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if ("/".equals(BrowseCategoryFragment.currentPath) && this.fragment.guideAdapter != null) {
            this.fragment.guideAdapter.notifyDataSetChanged();
        }
    }
}
