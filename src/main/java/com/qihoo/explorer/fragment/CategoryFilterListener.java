/*
 * Copies the fragment's selection to the chosen path. Only when copySelectedTo reports success are
 * the bottom bar hidden and the action bar shown again.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.PathSelectListener;

final class CategoryFilterListener
  implements PathSelectListener
{
  final BrowseCategoryFragment fragment;

  CategoryFilterListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onPathSelected(String path)
  {
    if (this.fragment.copySelectedTo(path))
    {
      this.fragment.bottomBar.setVisibility(8);
      this.fragment.showActionBar(true);
    }
  }
}
