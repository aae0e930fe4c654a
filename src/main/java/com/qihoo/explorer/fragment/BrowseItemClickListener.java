/*
 * Handles taps in the category gallery grid in three modes. In selection mode a tap toggles the
 * item and keeps the static selectedPaths set, the count label and the select-all or deselect-all
 * control in step. While currentPath is an sd card path, a tap opens the tapped album's folder in
 * the gallery. Otherwise the tapped image is opened in the viewer. All this navigation state lives
 * in static fields of BrowseCategoryFragment, which the other listeners also read and write.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.FileViewHolder;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

final class BrowseItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BrowseCategoryFragment fragment;

  BrowseItemClickListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (this.fragment.galleryAdapter.selectionMode)
    {
      FileItem item = (FileItem)this.fragment.galleryAdapter.getItem(position);
      // The flag is flipped first, so the icon and the branch below reflect the new state.
      item.setSelected(!item.getSelected());
      ((ImageView)view.findViewById(R.id.category_img_select)).setImageResource(
          item.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
      if (item.getSelected())
      {
        BrowseCategoryFragment.selectedPaths.add(item.getFile().getPath());
        fragment.showSelectedCount(BrowseCategoryFragment.selectedPaths.size());
        // Once the selection count equals the gallery size, the control switches to deselect-all.
        // For example, selecting the 12th of 12 items does this.
        if (this.fragment.galleryAdapter.getItems().size() == BrowseCategoryFragment.selectedPaths.size())
          this.fragment.showDeselectAll();
      }
      else
      {
        fragment.galleryAdapter.deselectItem(position);
        fragment.removeSelectedPath(item.getFile().getAbsolutePath());
        // With nothing left selected, edit mode ends.
        if (BrowseCategoryFragment.selectedPaths.size() == 0)
          fragment.cancelEdit();
        if (fragment.bottomBar.getVisibility() == View.VISIBLE)
          fragment.showSelectAll();
      }
    }
    else if (BrowseCategoryFragment.isSdCardPath(BrowseCategoryFragment.currentPath))
    {
      // an album was tapped: show its images
      fragment.lastScrollPosition = fragment.audioGridView.getFirstVisiblePosition();
      FileViewHolder holder = (FileViewHolder)view.getTag();
      String filePath = holder.filePath;
      fragment.rebuildBreadcrumb(filePath);
      // The album shown is the parent directory of the holder's surfacePath, meaning the folder
      // holding that cover image.
      BrowseCategoryFragment.albumPath = FileUtils.getParentDirectory(holder.surfacePath);
      fragment.galleryAdapter.loadDirectory(BrowseCategoryFragment.albumPath);
      fragment.galleryAdapter.notifyDataSetChanged();
      // The new album starts at the top. lastDirPath records which album was entered.
      fragment.scrollGridTo(0);
      fragment.lastDirPath = holder.surfacePath;
      // The clicked flag is set only when the category has paths and an info entry, so get never
      // returns null here.
      if ((MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory).size() > 0)
          && (BrowseCategoryFragment.categoryInfoMap.containsKey(BrowseCategoryFragment.currentCategory)))
        BrowseCategoryFragment.categoryInfoMap.get(BrowseCategoryFragment.currentCategory).clicked = true;
    }
    else
    {
      FileViewHolder holder = (FileViewHolder)view.getTag();
      String filePath = holder.surfacePath;
      // The new badge is hidden as soon as the image is tapped.
      holder.newBadge.setVisibility(8);
      fragment.collectSelectedImagePaths();
      BrowseCategoryFragment.openImage(fragment.activity, filePath);
      // Once opened, the image drops out of the IMAGE entry in selectedPathsByCategory.
      // containsKey guards against a missing entry.
      if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.IMAGE))
        BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.IMAGE).remove(filePath);
      AppUtils.indexPath(filePath);
    }
  }
}
