/*
 * Draws a stacked capacity bar from BrowseCategoryFragment's static storageInfo and
 * categoryInfoMap: one width and one label per file category, an "other" share, and a
 * used-over-total line. Each call to updateCapacity reads those statics, compares them with the
 * values stored at the last call, and rewrites the views only when something changed. The caller
 * decides when to call it, and the layout holds no reference to the data.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.ScrollPosition;

public class BackupCapacityAreaLayout extends LinearLayout {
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
	 * Values from the last change check. lastTotal holds used bytes, not the volume size, so a
	 * change in totalBytes alone triggers no redraw.
	 */
	private long lastTotal = 0, lastImageCapacity = 0, lastVideoCapacity = 0, lastAudioCapacity = 0, lastDocumentCapacity = 0, lastApkCapacity = 0, lastArchiveCapacity = 0;

    /**
     * This constructor is private, so outside code can only use the two-argument constructor.
     */
    private BackupCapacityAreaLayout(Context context){
        this(context, null);
    }
    
	public BackupCapacityAreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        // The layout is attached to this view, so the lookups below can search this view directly.
        LayoutInflater.from(context).inflate(R.layout.category_capacity,
                this, true);

		capacityText = (TextView) findViewById(R.id.capacity_text);
		apkCategoryText = (TextView) findViewById(R.id.capacity_category_apk);
		audioCategoryText = (TextView) findViewById(R.id.capacity_category_audio);
		documentCategoryText = (TextView) findViewById(R.id.capacity_category_document);
		imageCategoryText = (TextView) findViewById(R.id.capacity_category_image);
		archiveCategoryText = (TextView) findViewById(R.id.capacity_category_archive);
		videoCategoryText = (TextView) findViewById(R.id.capacity_category_video);
		otherCategoryText = (TextView) findViewById(R.id.capacity_category_other);

		audioProgress = (TextView) findViewById(R.id.capacity_progress_audio);
		videoProgress = (TextView) findViewById(R.id.capacity_progress_video);
		imageProgress = (TextView) findViewById(R.id.capacity_progress_image);
		documentProgress = (TextView) findViewById(R.id.capacity_progress_document);
		apkProgress = (TextView) findViewById(R.id.capacity_progress_apk);
		archiveProgress = (TextView) findViewById(R.id.capacity_progress_archive);
		otherProgress = (TextView) findViewById(R.id.capacity_progress_other);
	}

	/**
	 * Does nothing while totalBytes is 0 or less, so no width is ever computed against an empty
	 * volume. Missing categories count as 0.
	 */
	public final void updateCapacity() {
		if (BrowseCategoryFragment.storageInfo.totalBytes > 0) {
			// Becomes true when any tracked value differs from the last call. With every stored
			// value starting at 0, a first call in which all values are 0 draws nothing.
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
			// counting as a change, so the first non-zero size is taken silently. After that, a
			// change counts only once the category is marked scanned. For example, stored 500 and
			// now 800 but not scanned gives no redraw from video.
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
			long total = BrowseCategoryFragment.storageInfo.usedBytes;
			long maxTotal = BrowseCategoryFragment.storageInfo.totalBytes;
			// The used space that the six categories don't cover: 10 GB used with 7 GB in
			// categories leaves 3 GB. It is not tracked itself, because it changes only when one
			// of the tracked values does.
			long otherCapacity = total - imageCapacity - audioCapacity - videoCapacity - documentCapacity
					- apkCapacity - archiveCapacity;

			if (total != lastTotal) {
				lastTotal = total;
				commited = true;
			}
			if (commited) {
				ScrollPosition caScale = AndroidUtils.getDisplayInfo();
				// Every width is computed against totalBytes, not against used space.
				otherProgress.setWidth((int)FileUtils2.calculateWidth(otherCapacity, maxTotal, caScale));
				imageProgress.setWidth((int)FileUtils2.calculateWidth(imageCapacity, maxTotal, caScale));
				videoProgress.setWidth((int)FileUtils2.calculateWidth(videoCapacity, maxTotal, caScale));
				audioProgress.setWidth((int)FileUtils2.calculateWidth(audioCapacity, maxTotal, caScale));
                documentProgress.setWidth((int)FileUtils2.calculateWidth(documentCapacity, maxTotal, caScale));
                apkProgress.setWidth((int)FileUtils2.calculateWidth(apkCapacity, maxTotal, caScale));
                archiveProgress.setWidth((int)FileUtils2.calculateWidth(archiveCapacity, maxTotal, caScale));
                
				// Labels use the current values, including a video size that did not itself
				// trigger the redraw.
				imageCategoryText.setText(FileUtils2.formatCapacity(R.string.category_image_capacity, imageCapacity));
				videoCategoryText.setText(FileUtils2.formatCapacity(R.string.category_video_capacity, videoCapacity));
				audioCategoryText.setText(FileUtils2.formatCapacity(R.string.category_audio_capacity, audioCapacity));
				documentCategoryText.setText(FileUtils2.formatCapacity(R.string.category_document_capacity,
						documentCapacity));
				apkCategoryText.setText(FileUtils2.formatCapacity(R.string.category_apk_capacity, apkCapacity));
				archiveCategoryText.setText(FileUtils2.formatCapacity(R.string.category_archive_capacity,
						archiveCapacity));
				otherCategoryText.setText(FileUtils2.formatCapacity(R.string.category_other_capacity, otherCapacity));
				// Shows used space, then total, each formatted with two digits and separated by a
				// slash.
				capacityText.setText(FileUtils.formatSizeWithDigits(total, 2) + " / " + FileUtils.formatSizeWithDigits(maxTotal, 2));
			}
		}
	}
}
