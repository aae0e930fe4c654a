/*
 * Handles a tap on a detail item. Outside edit mode it clears the item's new badge, fills the
 * static copiedPaths list with every item's absolute path, and opens BrowseImageActivity on the
 * tapped file. It then drops that path from the image category's selection list and indexes it. In
 * edit mode the tap only toggles the selection at that position.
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

import java.util.List;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumActivity activity;

    ItemClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.mDetailAdapter.editMode) {
            // The tag is the ItemViewHolder stored on the row view; filePath is the file that gets
            // opened.
            ItemViewHolder tag = (ItemViewHolder) view.getTag();
            String dtag = tag.filePath;
            tag.newBadge.setVisibility(View.GONE);
            // Cleared before refilling so paths from an earlier folder don't remain; the list
            // follows adapter order.
            BrowseBaseFragment.copiedPaths.clear();

            for (FileItem fileItem : activity.mDetailAdapter.getItems()) {
                BrowseBaseFragment.copiedPaths.add(fileItem.getFile().getAbsolutePath());
            }

            Intent intent = new Intent(activity, BrowseImageActivity.class);
            intent.putExtra("fileName", dtag);
            activity.startActivity(intent);

            // Guarded because get returns null when no IMAGE list exists, and remove would then
            // throw.
            if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.IMAGE)) {
                List<String> paths = BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.IMAGE);
                paths.remove(dtag);
            }
            AppUtils.indexPath(dtag);
        } else {
            // In edit mode a tap never opens anything; it only changes the selection.
            activity.mDetailAdapter.toggleSelection(position);
            activity.mDetailAdapter.notifyDataSetChanged();
        }
    }
}
