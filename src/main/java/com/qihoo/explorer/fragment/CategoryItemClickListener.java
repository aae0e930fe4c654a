package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.adapter.SurfaceViewHolder;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.util.FeichuanLauncher;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.view.FuncManageDialog;

import java.io.File;
import java.util.Arrays;

final class CategoryItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BrowseCategoryFragment fragment;

  CategoryItemClickListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The holder is null-checked only here. The later branches read position from it directly.
    SurfaceViewHolder localSurfaceViewHolder = (SurfaceViewHolder)paramView.getTag();
    if ((localSurfaceViewHolder != null) && (localSurfaceViewHolder.selected))
    {
      // A slot that is already assigned opens a picker, and the picker reassigns that slot by its
      // grid position.
      new FuncManageDialog(this.fragment.activity).setListener(new FolderChooserListener(this, paramInt)).show();
      return;
    }
    // In selection mode a tap clears the slot instead of opening it.
    if (this.fragment.guideAdapter.selectionMode)
    {
      CategoryGuideAdapter.clearFunctionAt(localSurfaceViewHolder.position);
      this.fragment.guideAdapter.notifyDataSetChanged();
      return;
    }
    CategoryType localCategoryType = CategoryGuideAdapter.getFunctionNameAt(localSurfaceViewHolder.position);
    String str1;
    String str2;
    FileCategory2 localFileCategory2;
    // A slot with no function does nothing.
    if (localCategoryType != null)
    {
      // these categories open their own screens
      if (Arrays.asList(new CategoryType[] { CategoryType.IMAGE, CategoryType.RECYCLE_BIN, CategoryType.HISTORY }).contains(localCategoryType))
      {
        FeichuanLauncher.openCategory(localCategoryType, this.fragment.activity);
        return;
      }
      str1 = BrowseCategoryFragment.currentPath;
      str2 = localSurfaceViewHolder.titleView.getText().toString();
      // The title is appended as a path segment: "A/" plus "Music" gives "A/Music/".
      BrowseCategoryFragment.currentPath = str1 + str2 + File.separator;
      // currentCategory is set before refreshPathBar so the bar shows the new category.
      BrowseCategoryFragment.currentCategory = CategoryGuideAdapter.getCleanTypeAt(localSurfaceViewHolder.position);
      this.fragment.refreshPathBar();
      this.fragment.cancelEdit();
      this.fragment.showCategoryContent();
      localFileCategory2 = CategoryGuideAdapter.findCleanType(String.valueOf(localCategoryType));
      // Marks the category clicked only when it has new files and an entry in the map.
      if ((MediaFileUtils.getCategoryPaths(localFileCategory2).size() > 0) && (BrowseCategoryFragment.categoryInfoMap.containsKey(localFileCategory2)))
      {
        BrowseCategoryFragment.categoryInfoMap.get(localFileCategory2).clicked = true;
      }
    }
  }
}
