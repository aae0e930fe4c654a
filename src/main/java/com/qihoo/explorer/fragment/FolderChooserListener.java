/*
 * Applies the function chosen in FuncManageDialog. It leaves guide selection mode, assigns the
 * function to the slot position captured when the dialog opened, and refreshes the grid.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.view.FuncSelectListener;

final class FolderChooserListener
  implements FuncSelectListener
{
  final CategoryItemClickListener categoryListener;
  /**
   * The grid position of the original click, as passed by CategoryItemClickListener.
   */
  private final int position;

  FolderChooserListener(CategoryItemClickListener categoryListener, int position)
  {
    this.categoryListener = categoryListener;
    this.position = position;
  }

  @Override
  public final void onFuncSelected(CategoryType category)
  {
    if (this.categoryListener.fragment.guideAdapter.selectionMode)
      this.categoryListener.fragment.guideAdapter.selectionMode = false;
    CategoryGuideAdapter.assignFunction(category, this.position);
    this.categoryListener.fragment.guideAdapter.notifyDataSetChanged();
  }
}
