/*
 * Pauses the image loader and the video thumbnail loader while the list is moving, and loads
 * thumbnails for the visible items once scrolling stops; onScroll does nothing.
 */
package com.qihoo.explorer.fragment;

import android.widget.AbsListView;

final class ScrollStateListener
  implements AbsListView.OnScrollListener
{
  final BrowseCategoryFragment fragment;

  ScrollStateListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
    switch (scrollState)
    {
    case 0:
      // State 0 triggers loading of thumbnails for whatever items are now visible.
      this.fragment.loadVisibleThumbnails();
      return;
    case 1:
    case 2:
      // pause thumbnail loading while the list moves
      this.fragment.imageLoader.pause();
      this.fragment.videoAdapter.getThumbnailLoader().pause();
      return;
    // Any other state value is ignored.
    default:
      return;
    }
  }
}
