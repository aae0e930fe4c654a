package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.FileListHolder;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.ArchiveUtil;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.ToastUtil;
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
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // In selection mode a tap only toggles selection.
    if (this.fragment.fileListAdapter.selectionMode)
    {
      this.fragment.toggleItemSelection(paramInt, paramView);
      return;
    }
    FileListHolder holder;
    try
    {
      // If the view's tag is not a FileListHolder, the user sees an open-failed toast instead of a
      // crash.
      holder = (FileListHolder)paramView.getTag();
    }
    catch (Exception localException)
    {
      ToastUtil.showToast(this.fragment.activity, R.string.open_file_failed);
      return;
    }
    if (holder.newBadge != null)
      holder.newBadge.setVisibility(8);
    if (holder.selectIcon != null)
      holder.selectIcon.setVisibility(8);
    String str1 = holder.filePath;
    boolean bool1 = holder.isFolder;
    // Folders in APPFILE_SUB are browsed inline rather than opened.
    if ((BrowseCategoryFragment.currentCategory == FileCategory2.APPFILE_SUB) && (bool1))
    {
      File dir = new File(str1);
      // The folder name is appended as a path segment ending with a separator.
      BrowseCategoryFragment.currentPath = BrowseCategoryFragment.currentPath + dir.getName() + File.separator;
      BrowseCategoryFragment.currentDir = dir.getAbsolutePath();
      // The path shown always starts with myPhoneLabel.
      if (!BrowseCategoryFragment.currentPath.startsWith(AppConstants.myPhoneLabel))
      {
        BrowseCategoryFragment.currentPath = AppConstants.myPhoneLabel + BrowseCategoryFragment.currentPath;
      }
      this.fragment.updateSearchPath(BrowseCategoryFragment.currentPath);
      // listFiles gives null when the path is not a readable directory. Null and empty both lead
      // to the empty-list branch.
      File[] arrayOfFile = dir.listFiles();
      ArrayList<FileInfo> localArrayList = new ArrayList<>();
      if ((arrayOfFile != null) && (arrayOfFile.length != 0))
      {
        for (File child : arrayOfFile)
        {
          localArrayList.add(new FileInfo(child.getParent(), child.getName(), child.length(), child.lastModified(), child.isDirectory()));
        }
        this.fragment.fileListAdapter.setData(localArrayList);
        this.fragment.fileListAdapter.notifyDataSetChanged();
        return;
      }
      // An empty folder gets an empty list, and the bottom bar is hidden.
      this.fragment.fileListAdapter.setData(localArrayList);
      this.fragment.hideBottomBar();
      return;
    }

    if (ArchiveUtil.isArchive(str1, bool1))
    {
      // Search is exited before opening an archive.
      if (this.fragment.pathLayout.getSearchState() == SearchState.Searching)
        this.fragment.pathLayout.exitSearch();
      this.fragment.openZipEntry(str1, bool1);
    }
    else if (holder.file != null)
    {
      this.fragment.openFileEntry(holder.file);
    }
    else
    {
      this.fragment.openPathEntry(str1, holder.fileSize);
    }
    // Only entries with a File drop out of the category's new-path set and get indexed.
    if (holder.file != null)
    {
      String path = holder.file.getPath();
      if (FileUtils2.getNewFilePaths(BrowseCategoryFragment.currentCategory).contains(path))
        BrowseCategoryFragment.selectedPathsByCategory.get(BrowseCategoryFragment.currentCategory).remove(path);
      AppUtils.indexPath(str1);
    }
  }
}
