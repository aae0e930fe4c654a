/*
 * Handles taps on the video grid of the category fragment. In selection mode a tap flips the
 * item's selected flag, updates its check icon and keeps the static selectedPaths collection and
 * the select-all or deselect-all bar in step. Outside selection mode it hides the item's new
 * badge, opens the video, drops its path from the VIDEO entry of selectedPathsByCategory and
 * indexes the path.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.UriViewHolder;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCategory2;

final class CategoryItemClickListener2 implements AdapterView.OnItemClickListener {
    final BrowseCategoryFragment fragment;

    CategoryItemClickListener2(BrowseCategoryFragment browsecategoryfragment) {
        this.fragment = browsecategoryfragment;
    }

    @Override  // android.widget.AdapterView$OnItemClickListener
    public final void onItemClick(AdapterView<?> arg0, View convertView, int position, long arg3) {
        if (this.fragment.videoAdapter.selectionMode) {
            FileItem videoItem = (FileItem) this.fragment.videoAdapter.getItem(position);
            // The flag is flipped first, so the icon and the branch below both read the new state.
            videoItem.setSelected(!videoItem.getSelected());
            ((ImageView) convertView.findViewById(R.id.category_video_select)).setImageResource(videoItem.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
            if (videoItem.getSelected()) {
                BrowseCategoryFragment.selectedPaths.add(videoItem.getFile().getPath());
                this.fragment.showSelectedCount(BrowseCategoryFragment.selectedPaths.size());
                // When the adapter's item count equals the number of selected paths, e.g. 5 items
                // and 5 paths, the bar offers deselect-all; only the sizes are compared.
                if (this.fragment.videoAdapter.getItems().size() == BrowseCategoryFragment.selectedPaths.size()) {
                    this.fragment.showDeselectAll();
                    return;
                }
                return;
            }
            // Deselection clears the selected flag of the item at this position, so position must
            // still match the adapter's items.
            this.fragment.videoAdapter.deselectItem(position);
            this.fragment.removeSelectedPath(videoItem.getFile().getAbsolutePath());
            // With nothing left selected, edit mode ends.
            if (BrowseCategoryFragment.selectedPaths.size() == 0) {
                this.fragment.cancelEdit();
            }
            // After a deselection not every item is selected, so a bar that is still visible
            // offers select-all again.
            if (this.fragment.bottomBar.getVisibility() == View.VISIBLE) {
                this.fragment.showSelectAll();
                return;
            }
            return;
        }
        UriViewHolder holder = (UriViewHolder) convertView.getTag();
        String videoPath = holder.uri.getPath();
        // 8 is View.GONE, so the badge disappears as soon as the video is tapped.
        holder.newBadge.setVisibility(8);
        this.fragment.openUri(holder.uri);
        // The containsKey check guards the remove, because get gives null for a category with no
        // entry.
        if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.VIDEO)) {
            BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.VIDEO).remove(videoPath);
        }
        AppUtils.indexPath(videoPath);
    }
}
