/*
 * Backs the grid of photos in one album. loadPath fills the item list from the cached media items,
 * drops missing, hidden and empty files, puts paths from the image category first and switches
 * between the grid and the empty view. getView binds each cell and asks the thumbnail loader for
 * its image, recording cells still waiting in pendingTags so updateVisibleThumbs can retry them.
 * Selection is kept in two places, as a flag on each FileItem and as paths in the static
 * BrowseBaseFragment.selectedPaths, and the toggle, select-all and deselect-all methods update
 * both.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.AlbumActivity;
import com.qihoo.explorer.ItemViewHolder;
import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AlbumDetailAdapter extends BaseAdapter {
	public static final String TAG = "AlbumDetailAdapter";

	AlbumActivity activity;

	/**
	 * While false, toggleSelection, selectAll and deselectAll do nothing, isSelected returns false
	 * and getSelectedCount returns 0.
	 */
	public boolean editMode = false;

	/**
	 * This field and lastScrollTime are set by AlbumViewCallback.onScrollBegin. isScrollingFast
	 * reads them as the starting point of the current scroll.
	 */
	public int lastFirstVisible = 0;

	public long lastScrollTime = 0;

	public AsyncImageLoader thumbLoader;

	private LayoutInflater inflater = null;

	private List<FileItem> items = new ArrayList<FileItem>();

	/**
	 * Maps a grid position to the path whose thumbnail was not ready when getView ran.
	 * updateVisibleThumbs removes an entry once a drawable arrives, and cancelLoading clears them
	 * all.
	 */
	HashMap<Integer, String> pendingTags = new HashMap<Integer, String>();
	private int itemWidth = 0;
	private int itemHeight = 0;

	public AlbumDetailAdapter(Context context) {
		activity = (AlbumActivity) context;
		inflater = LayoutInflater.from(context);
		thumbLoader = new AsyncImageLoader();

		// Set item size
		int screenWidth = (int) (AndroidUtils.getDisplayInfo().position * 0.75);
		// Cells are half this width with a 4:3 aspect. For example, a display value of 1080 gives
		// 810, then a width of 405 and a height of 303 after int truncation.
		itemWidth = (int) (screenWidth * 0.5);
		itemHeight = (int) (itemWidth * 0.75);
	}

	// Marks the items whose paths are already in the selection
	private void markSelected(List<FileItem> newItems) {
		// Items are not marked outside edit mode or when nothing is selected.
		if (!editMode || BrowseBaseFragment.selectedPaths.isEmpty()) {
			return;
		}
		// Each selected path marks at most the first matching item, so n paths against m items can
		// take up to n times m comparisons.
		for (String path : BrowseBaseFragment.selectedPaths) {
			for (FileItem item : newItems) {
				if (item.getFile().getAbsolutePath().equals(path)) {
					item.setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * Applies the same half-width, 4:3 rule as the constructor; for example, 600 gives 300 by 225.
	 * Cells that were already inflated keep their old layout params.
	 */
	private void updateLayout(int width) {
		this.itemWidth = ((int) (width * 0.5D));
		this.itemHeight = ((int) (0.75D * this.itemWidth));
	}

	private void releaseLoader() {
		if (this.thumbLoader != null) {
			this.thumbLoader.resumeAndEnsurePool();
		}
	}

	// True when at least one item is selected in edit mode
	private boolean allSelected() {
		boolean flag = this.editMode;
		boolean result = false;
		if (flag) {
			Iterator iterator = this.items.iterator();
			// Returns false as soon as the iterator runs out and exits with true at the first
			// selected item, so an empty list gives false.
			do {
				if (!iterator.hasNext()) {
					return false;
				}
			} while (!((FileItem) iterator.next()).getSelected());
			result = true;
		}
		return result;
	}

	/**
	 * Stops the loader and clears every pending cell, so updateVisibleThumbs has nothing to retry
	 * until getView records new ones.
	 */
	public final void cancelLoading() {
		if (this.thumbLoader != null) {
			this.thumbLoader.stop();
		}
		this.pendingTags.clear();
	}

	public final void loadPath(String directory) {
		// Both settings are read on every call. Hidden files default to not shown, and the flag
		// that drops zero-length files defaults to true.
		boolean needShowHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files",
				Boolean.valueOf(false)).booleanValue();
		boolean needShowEmptyFiles = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option",
				Boolean.valueOf(true)).booleanValue();
		// Copies of the cached lists are taken, so changes to those lists do not affect this pass.
		// The FileItem objects themselves are shared.
		List<FileItem> totalList = new ArrayList<FileItem>(MediaFileUtils.getCachedItems(directory));
		List<String> cacheList = new ArrayList<String>(MediaFileUtils.getCategoryPaths(FileCategory2.IMAGE));
		// The set makes each membership test a hash lookup instead of a scan of the list.
		HashSet<String> cacheSet = new HashSet<String>(cacheList.size());
		cacheSet.addAll(cacheList);
		List<FileItem> cacheItems = new ArrayList<FileItem>();
		List<FileItem> normalItems = new ArrayList<FileItem>();

		for (FileItem item : totalList) {
			if (!item.getFile().exists()) {
				continue;
			}

			// Any "/." in the path counts as hidden, so both /sdcard/.thumbs/a.jpg and
			// /sdcard/DCIM/.x.jpg are skipped.
			if (!needShowHiddenFiles && item.getFile().getAbsolutePath().contains("/.")) {
				continue;
			}

			if (needShowEmptyFiles && item.getFile().length() == 0) {
				continue;
			}
			if (cacheSet.contains(item.getFile().getAbsolutePath()))
				cacheItems.add(item);
			else
				normalItems.add(item);
		}

		// After sortFileItemLists handles both lists, normalItems is appended to cacheItems, so
		// image-category paths come first.
		BrowseBaseFragment.sortFileItemLists(normalItems, cacheItems);
		cacheItems.addAll(normalItems);
		// Selection flags are set before the list replaces items, so the redrawn grid shows them.
		markSelected(cacheItems);

		// Add items to list
		items.clear();
		items.addAll(cacheItems);

		// A non-empty list shows the grid and edit button and starts the thumbnail loader. An
		// empty list shows the empty view instead.
		if (items.size() > 0) {
			activity.mDetailEmptyLayout.setVisibility(View.GONE);
			activity.mDetailGridView.setVisibility(View.VISIBLE);
			activity.mRightBtn.setVisibility(View.VISIBLE);
			if (thumbLoader != null) {
				thumbLoader.resumeAndEnsurePool();
			}
		} else {
			activity.mDetailEmptyTip.setVisibility(View.GONE);
			activity.mDetailEmptyLayout.setVisibility(View.VISIBLE);
			activity.mDetailGridView.setVisibility(View.GONE);
			activity.mRightBtn.setVisibility(View.GONE);
			return;
		}
	}

	public final boolean isScrollingFast(int scrollSpeed) {
		// Clamping to at least 1 prevents division by zero when the speed is 0.
		int absSpeed = Math.max(1, Math.abs(scrollSpeed));
		int position = Math.abs(activity.mDetailGridView.getFirstVisiblePosition() - this.lastFirstVisible);
		// The scroll counts as fast only after more than 240 ms since onScrollBegin and a quotient
		// above 16. For example, 10 positions at speed 500 gives 10*1000/500 = 20, which is fast,
		// while speed 1000 gives 10, which is not.
		if (Math.abs(System.currentTimeMillis() - this.lastScrollTime) <= 240L || position * 1000 / absSpeed <= 16)
			return false;
		return true;
	}

	/**
	 * Load image
	 */
	public final void loadVisibleImages() {
		int firstVisible = activity.mDetailGridView.getFirstVisiblePosition();
		int maxShowing = activity.mDetailGridView.getLastVisiblePosition();
		// Clamps the end to the last index, so with 20 items a reported 25 becomes 19; with no
		// items the end becomes -1.
		if (maxShowing >= getCount())
			maxShowing = getCount() - 1;
		thumbLoader.setVisibleRange(firstVisible, maxShowing);
		thumbLoader.resume();
	}

	/**
	 * Toggle select
	 */
	public final void toggleSelection(int position) {
		if (editMode) { // Check editMode
			// position must be a valid index into items; there is no bounds check.
			FileItem fileItem = items.get(position);
			String itemPath = fileItem.getFile().getAbsolutePath();

			if (fileItem.getSelected()) {
				fileItem.setSelected(false);
				int selectedCount = BrowseBaseFragment.selectedPaths.size();
				// Removes only the first matching path, so a path listed twice keeps one entry.
				for (int i = 0; i < selectedCount; i++) {
					if (BrowseBaseFragment.selectedPaths.get(i).equals(itemPath)) {
						BrowseBaseFragment.selectedPaths.remove(i);
						break;
					}
				}

				// Check BrowseBaseFragment.selectedPaths isEmpty
				if (BrowseBaseFragment.selectedPaths.isEmpty()) {
					// Deselecting the last item leaves edit mode and turns dragging off, so the
					// redraw hides every select icon.
					activity.mDetailGridView.dragEnabled = false;
					editMode = false;
					notifyDataSetChanged();
				}
			} else {
				fileItem.setSelected(true);
				BrowseBaseFragment.selectedPaths.add(itemPath);
			}

			// Check selectedPathsCount > 0
			int selectedPathsCount = BrowseBaseFragment.selectedPaths.size();
			if (selectedPathsCount > 0) {
				activity.mRightBtn.setText(R.string.cancel);
				// When the selected count equals the item count, the activity offers
				// select-nothing; otherwise it offers select-all. For example, 12 items with 12
				// paths selected shows select-nothing.
				if (getCount() == selectedPathsCount) {
					activity.showSelectNothingButton();
				} else {
					activity.showSelectAllButton();
				}
			} else {
				activity.mRightBtn.setText(R.string.edit);
			}

			// Show selectedCount
			activity.updateSelectionTitle(selectedPathsCount);
		}
	}

	/**
	 * Update visible thumb
	 */
	public final void updateVisibleThumbs() {
		int firstVisible = activity.mDetailGridView.getFirstVisiblePosition();
		int maxShowing = activity.mDetailGridView.getLastVisiblePosition();
		if (maxShowing >= getCount()) {
			maxShowing = getCount() - 1;
		}
		// Walks every visible position but retries only those still in pendingTags.
		while (firstVisible <= maxShowing) {
			if (pendingTags.containsKey(firstVisible)) {
				String path = pendingTags.get(firstVisible);
				Drawable drawable = thumbLoader.loadImage(firstVisible, path, new NavImageCallback(this,
						firstVisible));
				// Finds the cell by the path-plus-position tag set in getView; for example,
				// /sdcard/a.jpg at position 3 gives /sdcard/a.jpg3.
				ImageView image = (ImageView) activity.mDetailGridView.findViewWithTag(new StringBuilder(String.valueOf(path))
						.append(firstVisible).toString());

				// The entry stays pending while no drawable is ready, so a later call tries again.
				// A cell not found by its tag is left untouched.
				if (image != null) {
					if (drawable != null) {
						pendingTags.remove(Integer.valueOf(firstVisible));
						image.setImageDrawable(drawable);
					} else {
						image.setImageResource(R.drawable.gallery_load);
					}
				}
			}
			firstVisible++;
		}
	}

	public final boolean isSelected(int position) {
		if (!editMode) {
			return false;
		}
		return items.get(position).getSelected();
	}

	public final List<FileItem> getItems() {
		return items;
	}

	public final void selectAll() {
		if (!editMode) {
			return;
		}
		// Rebuilds selectedPaths from scratch, so it ends up holding exactly the paths of items,
		// in list order.
		BrowseBaseFragment.selectedPaths.clear();
		for (FileItem item : items) {
			item.setSelected(true);
			BrowseBaseFragment.selectedPaths.add(item.getFile().getAbsolutePath());
		}
		activity.mRightBtn.setText(R.string.cancel);
		activity.updateSelectionTitle(BrowseBaseFragment.selectedPaths.size());
		return;
	}

	public final void deselectAll() {
		if (!editMode) {
			return;
		}
		for (FileItem item : items) {
			item.setSelected(false);
		}
		BrowseBaseFragment.selectedPaths.clear();
		activity.mRightBtn.setText(R.string.edit);
		activity.updateSelectionTitle(0);
		return;
	}

	/**
	 * Counts the per-item flags, not the entries in selectedPaths.
	 */
	public final int getSelectedCount() {
		if (!editMode) {
			return 0;
		}
		int selectedCount = 0;
		for (FileItem item : items) {
			if (item.getSelected()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		if (this.items == null) {
			return null;
		}
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A new holder is made on every call, but it is replaced by the stored tag when the view
		// is recycled.
		ItemViewHolder viewHolder = new ItemViewHolder();
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.category_gallery_item, null);
			viewHolder.imageView = ((ImageView) convertView.findViewById(R.id.gallery_img));
			viewHolder.titleView = ((TextView) convertView.findViewById(R.id.gallery_title));
			viewHolder.titleView.setVisibility(8);
			viewHolder.newBadge = ((ImageView) convertView.findViewById(R.id.gallery_new));
			viewHolder.selectIcon = ((ImageView) convertView.findViewById(R.id.category_img_select));
			// The size is fixed when the cell is inflated, so recycled cells keep the size they
			// were created with.
			viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		if ((position < 0) || (position >= this.items.size())) {
			return view;
		}

		FileItem albumItem = (FileItem) getItem(position);
		String path = albumItem.getFile().getAbsolutePath();
		List<String> viewedList = MediaFileUtils.getCategoryPaths(FileCategory2.IMAGE);

		if (editMode) {
			if (albumItem.getSelected()) {
				viewHolder.selectIcon.setImageResource(R.drawable.blue_selected);
			} else {
				viewHolder.selectIcon.setImageResource(R.drawable.blue_unselected);
			}
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectIcon.setVisibility(View.GONE);
		}

		if (viewedList.contains(path)) {
			viewHolder.newBadge.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newBadge.setVisibility(View.GONE);
		}

		viewHolder.filePath = path;
		// The tag is the path followed by the position. updateVisibleThumbs finds the ImageView by
		// this same string, so both must be built the same way.
		viewHolder.imageView.setTag(new StringBuilder(String.valueOf(path)).append(position).toString());

		Drawable drawable = this.thumbLoader.loadImage(position, path, new VisibleNavImageCallback(this, position));

		if (drawable != null) {
			viewHolder.imageView.setImageDrawable(drawable);
		}

		else {
			// Records the position so updateVisibleThumbs can retry it, and shows the loading
			// placeholder in the meantime.
			this.pendingTags.put(Integer.valueOf(position), path);
			viewHolder.imageView.setImageResource(R.drawable.gallery_load);
		}

		return convertView;
	}
}
