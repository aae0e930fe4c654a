/*
 * Handles a tap on an album photo. Outside edit mode, it fills the static
 * BrowseBaseFragment.copiedPaths with the path of every item in the detail adapter and then opens
 * BrowseImageActivity with the tapped path as "fileName". Inside edit mode, it only toggles that
 * cell's selection and redraws the grid.
 */
package com.qihoo.explorer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCategory2;

import java.util.Iterator;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	final AlbumActivity activity;

	AlbumItemClickListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		 if (!activity.mDetailAdapter.editMode) {
			 ItemViewHolder albumitemholder = (ItemViewHolder)view.getTag();
			 String s = albumitemholder.filePath;
			 // Hides the new badge on the tapped cell at once, before the grid next rebinds it.
			 albumitemholder.newBadge.setVisibility(8);
			 BrowseBaseFragment.copiedPaths.clear();
			 FileItem filleitem;
			 // The path is added in the loop's update clause: each pass reads the next item and
			 // then appends its absolute path. copiedPaths ends up with one entry per item, in
			 // adapter order.
			 for (Iterator<FileItem> iterator = activity.mDetailAdapter.getItems().iterator(); iterator
			 .hasNext(); BrowseBaseFragment.copiedPaths.add(filleitem.getFile().getAbsolutePath()))
			 filleitem = iterator.next();
			 Intent intent = new Intent(activity, BrowseImageActivity.class);
			 intent.putExtra("fileName", s);
			 activity.startActivity(intent);
			 // The containsKey check keeps get from returning null when the map has no image entry
			 // yet.
			 if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.IMAGE))
			 BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.IMAGE).remove(s);
			 AppUtils.indexPath(s);
		} else {
			activity.mDetailAdapter.toggleSelection(i);
			activity.mDetailAdapter.notifyDataSetChanged();
		}
	}
}
