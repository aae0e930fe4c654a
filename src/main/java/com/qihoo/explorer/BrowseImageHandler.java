/*
 * Applies the outcome of an image delete or reload to BrowseImageActivity on the handler's thread.
 * 1001 and 1002 report a delete, and 1003 redraws the gallery, the file name and the position
 * title for currentPosition.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

/**
 * 预览图片处理
 */
final class BrowseImageHandler extends Handler {

    final BrowseImageActivity activity;

    BrowseImageHandler(BrowseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1001:
                AndroidUtils.showToast(activity, R.string.del_fail);
                break;
            case 1002:
                AndroidUtils.showToast(activity, R.string.del_suc);
                if (message.obj != null) {
                    // The delete helper is created lazily and kept on the activity, so later
                    // deletes reuse it; obj is turned into a path string before the delete.
                    if (activity.fileOperator == null) {
                        activity.fileOperator = new FileDeleteHelper();
                    }
                    activity.fileOperator.deleteFile(String.valueOf(message.obj));
                    activity.fileOperator.refreshBrowser();
                }
                //删除完，检查后是否还有要显示图片，没有就返回
                if (activity.imagePaths.isEmpty()) {
                    activity.finish();
                }
                break;
            case 1003:
                activity.galleryAdapter.notifyDataSetChanged();
                activity.loadImage(activity.initialFileName, activity.currentPosition);
                // The name shown comes from originalImageList when that list has any entries,
                // otherwise from imagePaths, both at currentPosition.
                if (!activity.originalImageList.isEmpty()) {
                    activity.fileNameView.setText(new File(activity.originalImageList.get(activity.currentPosition)).getName());
                } else {
                    activity.fileNameView.setText(FileUtils.getFileName(activity.imagePaths.get(activity.currentPosition)));
                }
                // The title is 1-based: currentPosition 0 with 5 images passes 1 and 5.
                activity.folderInfoView.setText(activity.getString(R.string.show_item_title, activity.currentPosition + 1, activity.imagePaths.size()));
                // The delete button is enabled again only after the reload has been applied.
                activity.deleteButtonLayout.setEnabled(true);
                break;
            default:
                break;
        }
    }

}
