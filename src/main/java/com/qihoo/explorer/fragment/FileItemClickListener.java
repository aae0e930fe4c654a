/*
 * Handles taps in the file list. In selection mode a tap only toggles selection. Otherwise, in the
 * APPFILE_SUB category a tapped directory is entered: its children are listed into the adapter and
 * the static currentPath and currentDir are updated. Any other item is browsed if it is a zip
 * path, opened by uri if it has one, or else opened as an archive entry. Only items with a uri are
 * then removed from the category's new-path set and indexed.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.ListViewHolder;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.view.SearchState;

import java.io.File;
import java.util.ArrayList;

final class FileItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BrowseCategoryFragment fragment;

  FileItemClickListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (this.fragment.fileListAdapter.selectionMode)
    {
      this.fragment.toggleItemSelection(position, view);
      return;
    }
    ListViewHolder holder;
    try
    {
      // If the view's tag is not a ListViewHolder, the user sees an open-failed toast instead of a
      // crash.
      holder = (ListViewHolder)view.getTag();
    }
    catch (Exception e)
    {
      AndroidUtils.showToast(this.fragment.activity, R.string.open_file_failed);
      return;
    }
    // The new tip and select icon are hidden on tap. Both are null-checked because a row may not
    // have them.
    if (holder.newTip != null)
      holder.newTip.setVisibility(8);
    if (holder.selectIcon != null)
      holder.selectIcon.setVisibility(8);
    String itemPath = holder.path;
    boolean isDirectory = holder.isDirectory;
    if ((BrowseCategoryFragment.currentCategory == FileCategory2.APPFILE_SUB) && (isDirectory))
    {
      File dir = new File(itemPath);
      // The directory name and a separator are appended. For example, "/Phone/App/" with dir
      // "cache" becomes "/Phone/App/cache/".
      BrowseCategoryFragment.currentPath = BrowseCategoryFragment.currentPath + dir.getName() + File.separator;
      BrowseCategoryFragment.currentDir = dir.getAbsolutePath();
      if (!BrowseCategoryFragment.currentPath.startsWith(AppConstants.myPhoneLabel))
      {
        // replaceFirst takes a regex. It swaps the first separator for myPhoneLabel, so the shown
        // path always starts with that label.
        BrowseCategoryFragment.currentPath = BrowseCategoryFragment.currentPath.replaceFirst(File.separator, AppConstants.myPhoneLabel);
      }
      this.fragment.updatePath(BrowseCategoryFragment.currentPath);
      // listFiles returns null for an unreadable or non-directory path. Null and empty both give
      // an empty list and also hide the bottom toolbar.
      File[] children = dir.listFiles();
      ArrayList<FileInfo> fileInfos = new ArrayList<>();
      if ((children != null) && (children.length != 0))
      {
        for (File child : children)
        {
          // Each child becomes a FileInfo of parent path, name, size, modification time and
          // directory flag.
          fileInfos.add(new FileInfo(child.getParent(), child.getName(), child.length(), child.lastModified(), child.isDirectory()));
        }
        this.fragment.fileListAdapter.replaceItems(fileInfos);
        this.fragment.fileListAdapter.notifyDataSetChanged();
        return;
      }
      this.fragment.fileListAdapter.replaceItems(fileInfos);
      this.fragment.fileListAdapter.notifyDataSetChanged();
      this.fragment.hideBottomToolbar();
      return;
    }

    if (ArchiveUtils.isZipPath(itemPath, isDirectory))
    {
      // A running search is finished before browsing into the zip path, so the path bar leaves
      // search mode.
      if (this.fragment.pathLayout.getSearchState() == SearchState.Searching)
        this.fragment.pathLayout.finishSearch();
      this.fragment.browsePath(itemPath, isDirectory);
    }
    else if (holder.uri != null)
    {
      this.fragment.openUri(holder.uri);
    }
    else
    {
      this.fragment.openArchiveEntry(itemPath, holder.length);
    }
    // Only entries on disk (with a uri) drop out of the category's new-path set and get indexed.
    if (holder.uri != null)
    {
      String path = holder.uri.getPath();
      // The path is removed only when the category's path list contains it.
      if (MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory).contains(path))
        BrowseCategoryFragment.selectedPathsByCategory.get(BrowseCategoryFragment.currentCategory).remove(path);
      AppUtils.indexPath(itemPath);
    }
  }
}
