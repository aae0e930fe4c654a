/*
 * Pre-draw hook for the category fragment. While the scan is unfinished, each draw pass starts the
 * scanning animation; once the scan has finished, each pass sends a refresh message. Returning
 * true lets every draw go ahead.
 */
package com.qihoo.explorer.fragment;

import android.view.ViewTreeObserver;

final class AnimatedPreDrawListener
    implements ViewTreeObserver.OnPreDrawListener
{

    final BrowseCategoryFragment fragment;

    AnimatedPreDrawListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final boolean onPreDraw()
    {
        if(!BrowseCategoryFragment.scanFinished)
        {
            fragment.scanningAnimation.start();
        } else
        {
            fragment.sendRefreshMessage();
        }
        return true;
    }
}
