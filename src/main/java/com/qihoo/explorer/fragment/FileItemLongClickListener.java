/*
 * Long press starts selection mode on the adapter that matches the current category, and returns
 * true to consume the event. In APPFILE nothing happens, and at the root path the guide grid
 * enters selection mode instead. IMAGE uses the gallery grid, VIDEO the video adapter, and
 * anything else the file list, where a zipped entry returns false and leaves the event unconsumed.
 * Each path that enters selection mode marks the pressed item and passes the adapter's item count
 * to switchTab.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.FileCategory2;

final class FileItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final BrowseCategoryFragment fragment;

  FileItemLongClickListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Consumed with no effect, so app files never enter selection mode.
    if (fragment.currentCategory == FileCategory2.APPFILE)
        return true;
    if (BrowseCategoryFragment.isRootPath(fragment.currentPath))
    {
        this.fragment.guideAdapter.selectionMode = true;
        this.fragment.guideAdapter.notifyDataSetChanged();
        return true;
    }
    Object item;
    if (FileCategory2.IMAGE == fragment.currentCategory)
    {
    	item = this.fragment.galleryAdapter.getItem(position);
    }
    else if (FileCategory2.VIDEO == fragment.currentCategory)
    {
        item = fragment.videoAdapter.getItem(position);
    }
    else
    {
	  item = fragment.fileListAdapter.getItem(position);
      if (((FileInfo)item).isZipped())
        return false;
    }
    // A missing item is consumed without changing any state.
    if (item == null)
      return true;
    if (FileCategory2.IMAGE == fragment.currentCategory)
    {
        // Selection mode is entered, and the pressed item marked, only if the gallery is not
        // already selecting. The grid is refreshed either way.
        if (!this.fragment.galleryAdapter.selectionMode)
        {
        	fragment.galleryAdapter.selectionMode = true;
        	fragment.galleryAdapter.selectItem(position);
        }
        // keep the long-pressed item visible above the bottom bar
        if (fragment.audioGridView.getLastVisiblePosition() == position)
        {
          // If the pressed cell is the last visible one, the grid scrolls by 3. For example, with
          // first visible 10 the target is 13. If it is the final cell, the target is count + 3,
          // past the end.
          if (position < fragment.audioGridView.getCount() - 1)
          {
        	fragment.scrollGridTo(this.fragment.audioGridView.getFirstVisiblePosition() + 3);
          }
          else
          {
        	fragment.scrollGridTo(fragment.audioGridView.getCount() + 3);
          }
        }
    	fragment.switchTab(fragment.galleryAdapter.getCount());

        fragment.galleryAdapter.notifyDataSetChanged();
    }
    else if (FileCategory2.VIDEO == fragment.currentCategory)
    {
    	// Unlike the gallery, a video long press while already selecting changes nothing.
    	if (!fragment.videoAdapter.selectionMode)
        {
          fragment.videoAdapter.selectionMode = true;
          fragment.switchTab(fragment.videoAdapter.getCount());
          fragment.videoAdapter.selectItem(position);
          fragment.videoAdapter.notifyDataSetChanged();
        }
    }
    else if (!fragment.fileListAdapter.selectionMode)
    {
    	fragment.fileListAdapter.selectionMode = true;
    	fragment.switchTab(fragment.fileListAdapter.getCount());
      	fragment.fileListAdapter.selectItem(position);
    	fragment.fileListAdapter.notifyDataSetChanged();
    	NavigationMode currentTab = MainActivity.currentTab;
        // Scrolls as needed so the pressed row stays in view after entering selection mode.
        fragment.ensureItemVisible(view);
    }
    return true;
  }
}
