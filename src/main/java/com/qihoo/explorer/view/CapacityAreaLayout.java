/*
 * Shows one volume's name, a bar for its used space, and a line with its free and total size.
 * updateCapacity takes the volume from the caller but still watches the category sizes in
 * BrowseCategoryFragment's static categoryInfoMap, so a category change redraws the bar even when
 * the volume's numbers are unchanged. Change tracking lives in per-instance fields, so each
 * instance compares against whatever volume it was last given.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.ScrollPosition;
import com.qihoo.explorer.util.StorageVolume;

/**
 * Single storage bar for one volume, redrawn from a StorageVolume passed in by the caller.
 */
public class CapacityAreaLayout extends LinearLayout {
	private TextView nameText;
	private TextView capacityText;
	private TextView apkCategoryText;
	private TextView audioCategoryText;
	private TextView documentCategoryText;
	private TextView imageCategoryText;
	private TextView archiveCategoryText;
	private TextView videoCategoryText;
	private TextView otherCategoryText;

	private TextView audioProgress;
	private TextView videoProgress;
	private TextView imageProgress;
	private TextView documentProgress;
	private TextView apkProgress;
	private TextView archiveProgress;
	private TextView otherProgress;
	/**
	 * Last seen values, where lastTotal is used bytes. Since all start at 0, a first call whose
	 * values are all 0 draws nothing.
	 */
	private long lastTotal = 0, lastImageCapacity = 0, lastVideoCapacity = 0, lastAudioCapacity = 0, lastDocumentCapacity = 0, lastApkCapacity = 0, lastArchiveCapacity = 0;

	public CapacityAreaLayout(Context context) {
		this(context, null);
	}

	public CapacityAreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without attaching, so the lookups run on the inflated tree, which is then added
		// to this layout.
		View view = LayoutInflater.from(context).inflate(R.layout.category_capacity, this, false);
		nameText = (TextView) view.findViewById(R.id.capacity_name);
		capacityText = (TextView) view.findViewById(R.id.capacity_text);
		apkCategoryText = (TextView) view.findViewById(R.id.capacity_category_apk);
		audioCategoryText = (TextView) view.findViewById(R.id.capacity_category_audio);
		documentCategoryText = (TextView) view.findViewById(R.id.capacity_category_document);
		imageCategoryText = (TextView) view.findViewById(R.id.capacity_category_image);
		archiveCategoryText = (TextView) view.findViewById(R.id.capacity_category_archive);
		videoCategoryText = (TextView) view.findViewById(R.id.capacity_category_video);
		otherCategoryText = (TextView) view.findViewById(R.id.capacity_category_other);

		audioProgress = (TextView) view.findViewById(R.id.capacity_progress_audio);
		videoProgress = (TextView) view.findViewById(R.id.capacity_progress_video);
		imageProgress = (TextView) view.findViewById(R.id.capacity_progress_image);
		documentProgress = (TextView) view.findViewById(R.id.capacity_progress_document);
		apkProgress = (TextView) view.findViewById(R.id.capacity_progress_apk);
		archiveProgress = (TextView) view.findViewById(R.id.capacity_progress_archive);
		otherProgress = (TextView) view.findViewById(R.id.capacity_progress_other);

		addView(view);

	}

	/**
	 * The guard, the sizes and the name all come from the argument. Category sizes here only
	 * decide whether to redraw; none of them is
	 * drawn.
	 */
	public final void updateCapacity(StorageVolume storageInfo) {
		if (storageInfo.totalBytes > 0) {
			boolean commited = false;
			FileCategory category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.IMAGE);
			long imageCapacity = (category == null ? 0 : category.capacity);
			if (imageCapacity != lastImageCapacity) {
				lastImageCapacity = imageCapacity;
				commited = true;
			}
			category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.VIDEO);
			long videoCapacity = (category == null ? 0 : category.capacity);

			// While the stored video size is 0, it is replaced by the current size without
			// counting as a change. After that, a change counts only when the category is marked
			// scanned.
			if (lastVideoCapacity == 0) {
				lastVideoCapacity = videoCapacity;
			}

			if (videoCapacity != lastVideoCapacity && category != null && category.scanned) {
				lastVideoCapacity = videoCapacity;
				commited = true;
			}
			category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.AUDIO);
			long audioCapacity = (category == null ? 0 : category.capacity);
			if (audioCapacity != lastAudioCapacity) {
				lastAudioCapacity = audioCapacity;
				commited = true;
			}
			category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.DOCUMENT);
			long documentCapacity = (category == null ? 0 : category.capacity);
			if (documentCapacity != lastDocumentCapacity) {
				lastDocumentCapacity = documentCapacity;
				commited = true;
			}
			category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.APK);
			long apkCapacity = (category == null ? 0 : category.capacity);
			if (apkCapacity != lastApkCapacity) {
				lastApkCapacity = apkCapacity;
				commited = true;
			}
			category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.ARCHIVE);
			long archiveCapacity = (category == null ? 0 : category.capacity);
			if (archiveCapacity != lastArchiveCapacity) {
				lastArchiveCapacity = archiveCapacity;
				commited = true;
			}

			long total = storageInfo.usedBytes;
			long maxTotal = storageInfo.totalBytes;


			// Only used bytes are compared, so a new totalBytes with the same used bytes does not
			// redraw.
			if (total != lastTotal) {
				lastTotal = total;
				commited = true;
			}
			if (commited) {
				// The label is refreshed only on a redraw, so a new volume whose numbers all match
				// the stored ones keeps the old name.
				nameText.setText(storageInfo.label);
				ScrollPosition caScale = AndroidUtils.getDisplayInfo();
				// Here the "other" bar stands for all used space, sized from usedBytes against
				// totalBytes by MediaFileUtils.computePercent; the category bars are not resized.
				otherProgress.setWidth(MediaFileUtils.computePercent(storageInfo.usedBytes, maxTotal, caScale));
				// Passes free space first, then total: 32 GB total with 20 GB used fills
				// R.string.sd_used with 12 GB and 32 GB.
				capacityText.setText(getContext().getString(R.string.sd_used, FileUtils.formatSizeWithDigits(maxTotal - total, 2) , FileUtils.formatSizeWithDigits(maxTotal, 2)));
			}
		}
	}
}
