/*
 * Handles taps on the category guide grid. A tap on a slot whose holder is marked selected opens
 * FuncManageDialog, which assigns a function through FolderChooserListener. In the guide's
 * selection mode a tap clears the slot's function. Otherwise the slot's category is opened: image,
 * recycle bin and history go through FeichuanLauncher, and the rest descend into the category
 * inside this fragment by updating the static currentPath and currentCategory.
 */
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
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    SurfaceViewHolder holder = (SurfaceViewHolder)view.getTag();
    if ((holder != null) && (holder.selected))
    {
      // The clicked grid position, not holder.position, is handed to the chooser and later gets
      // the chosen function.
      new FuncManageDialog(this.fragment.activity).setListener(new FolderChooserListener(this, position)).show();
      return;
    }
    if (this.fragment.guideAdapter.selectionMode)
    {
      // This clears by the holder's stored slot position rather than the click position.
      CategoryGuideAdapter.clearFunctionAt(holder.position);
      this.fragment.guideAdapter.notifyDataSetChanged();
      return;
    }
    CategoryType categoryType = CategoryGuideAdapter.getFunctionNameAt(holder.position);
    String parentPath;
    String title;
    FileCategory2 fileCategory;
    // A slot with no function assigned gives a null type and the tap does nothing.
    if (categoryType != null)
    {
      // these categories open their own screens
      if (Arrays.asList(new CategoryType[] { CategoryType.IMAGE, CategoryType.RECYCLE_BIN, CategoryType.HISTORY }).contains(categoryType))
      {
        FeichuanLauncher.openCategory(categoryType, this.fragment.activity);
        return;
      }
      parentPath = BrowseCategoryFragment.currentPath;
      title = holder.titleView.getText().toString();
      // The path grows by the slot title and a separator. For example, "/Phone/" plus "Music"
      // gives "/Phone/Music/".
      BrowseCategoryFragment.currentPath = parentPath + title + File.separator;
      // currentCategory is set before refreshPathBar so the bar shows the new category.
      BrowseCategoryFragment.currentCategory = CategoryGuideAdapter.getCleanTypeAt(holder.position);
      this.fragment.refreshPathBar();
      this.fragment.cancelEdit();
      this.fragment.showCategoryContent();
      // The clean type is looked up again from the enum's string form. The clicked flag is set
      // only when that category has paths and an info entry.
      fileCategory = CategoryGuideAdapter.findCleanType(String.valueOf(categoryType));
      if ((MediaFileUtils.getCategoryPaths(fileCategory).size() > 0) && (BrowseCategoryFragment.categoryInfoMap.containsKey(fileCategory)))
      {
        BrowseCategoryFragment.categoryInfoMap.get(fileCategory).clicked = true;
      }
    }
  }
}
