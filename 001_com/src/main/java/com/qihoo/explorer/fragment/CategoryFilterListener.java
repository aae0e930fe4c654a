package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.AlbumPathCallback;

final class CategoryFilterListener
  implements AlbumPathCallback
{
  final BrowseCategoryFragment fragment;

  CategoryFilterListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onPathChosen(String paramString)
  {
    // Only an allowed path hides the bottom bar (8 is View.GONE) and toggles the action bar. Any
    // other path is ignored.
    if (this.fragment.isAlbumPathAllowed(paramString))
    {
      this.fragment.bottomBar.setVisibility(8);
      this.fragment.toggleActionBar(true);
    }
  }
}
