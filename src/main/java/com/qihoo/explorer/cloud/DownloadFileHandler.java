/*
 * UI-thread handler for a single-file download screen. Message -1 carries a DownloadEvent error
 * whose errno is turned into one of this handler's own codes, which show an error text, a toast or
 * close the screen. Message 0 carries progress; at 100 the finished file is moved into place,
 * recorded as completed in the database and opened or saved. Every message is finally passed to
 * the superclass handler.
 */
package com.qihoo.explorer.cloud;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.qihoo.explorer.R;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ErrnoMessages;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;

import java.io.File;

final class DownloadFileHandler extends Handler {
	final DownloadFileActivity activity;

	DownloadFileHandler(DownloadFileActivity activity) {
		this.activity = activity;
	}

    @Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			DownloadEvent event = (DownloadEvent) msg.obj;
			if (event != null) {
				// Each code is re-sent through activity.handler only while the activity is not
				// finishing: 10 becomes 4 (network error), 22, 41 and any unlisted errno become 5,
				// 31 becomes 6 carrying the remote path, 42 becomes 8, 2006 becomes 3 and 2008
				// becomes 9.
				switch (Integer.valueOf(event.errno)) {
				case 10:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(4);
					}
					break;
				case 22:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(5);
					}
					break;
				case 31:
					if (!activity.isFinishing()) {
						activity.handler
								.obtainMessage(
										6,
										event.remotePath).sendToTarget();
					}
					break;
				case 41:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(5);
					}
					break;
				case 42:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(8);
					}
					break;
				case 2006:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(3);
					}
					break;
				case 2008:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(9);
					}
					break;
				default:
					if (!activity.isFinishing()) {
						activity.handler
								.sendEmptyMessage(5);
					}
					break;
				}
			} else {
				// A null event is treated as a network failure and shown directly as a toast.
				AndroidUtils.showToast(R.string.network_err);
			}
			break;
		case 0:
			DownloadEvent ev = (DownloadEvent) msg.obj;
			if (ev != null) {
				int progress = ev.progress;
				// Progress of 4 or less leaves the bar and percent text unchanged; for example 3
				// shows nothing, while 5 shows "5%".
				if (progress > 4) {
					activity.progressBar.setProgress(progress);
					activity.percentText.setText(progress + "%");
				}

				if (progress == 100) {
					// download success
					activity.downloadLayout.setVisibility(View.GONE);
					activity.errorMsgView
							.setText(Html
									.fromHtml("<font color=#339900>"
											+ activity
													.getResources()
													.getString(
															R.string.download_success)
											+ "</font>"));
					activity.errorMsgView.setVisibility(View.VISIBLE);

					// downloadUrl serves as the path of the file the data was written to; that
					// file takes the remote modification time and is then renamed to localPath.
					File tmpFile = new File(activity.downloadUrl);
					File localFile = new File(activity.localPath);
					tmpFile.setLastModified(activity.lastModifyTime);
					tmpFile.renameTo(localFile);

					TransportTaskInfo item = new TransportTaskInfo();
					item.fullpath = activity.isImageFile ? DownloadFileActivity
							.getDownloadPath(activity.fileName)
							: activity.localPath;
					item.name = tmpFile.getName();
					item.remoteFileName = ev.remotePath;
					item.hash = activity.md5;
					item.size = activity.size;
					item.modifyTime = activity.lastModifyTime;
					item.time = AppUtils.currentDateFormatted();
					item.progress = progress;
					// Status 500 marks the record completed; replaceByRemoteName then replaces the
					// stored record for this remote name.
					item.status = 500;

					DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
					ContentValues cv = DownloadDbHelper.toContentValues(item);
					dbHelper.replaceByRemoteName(cv);

					// Images are passed to saveDownloadedFile and the screen closes; other files
					// are opened from localPath through BrowseBaseFragment.openFile.
					if (activity.isImageFile) {
						activity.saveDownloadedFile(item.fullpath);
						activity.finish();
					} else {
						BrowseBaseFragment.openFile(activity, localFile);
					}
				}
			}
			break;
		case 4:
			activity.downloadLayout.setVisibility(View.GONE);
			activity.errorMsgView.setText(R.string.network_err);
			break;
		case 5:
			activity.downloadLayout.setVisibility(View.GONE);
			activity.errorMsgView.setText(R.string.update_title_download_error);
			AndroidUtils.showToast(R.string.update_title_download_error);
			break;
		case 3:
			// Code 3, which comes from errno 2006, closes the screen, showing the 2008 error
			// message first only when the user is not logged in.
			if (!FileUtils2.isLoggedIn(activity)) {
				AndroidUtils.showToast(ErrnoMessages
						.getErrorMessage(2008));
			}
			activity.finish();
			break;
		case 7:
			activity.downloadLayout.setVisibility(View.GONE);
			activity.errorMsgView.setText(R.string.no_sdcard_cant_op);
			AndroidUtils.showToast(R.string.no_sdcard_cant_op);
			break;
		case 8:
			activity.downloadLayout.setVisibility(View.GONE);
			activity.errorMsgView.setText(R.string.file_write_error);
			AndroidUtils.showToast(R.string.file_write_error);
			break;
		case 6:
			// Code 6 carries the remote path; its database record is removed before the user is
			// told the file no longer exists and the screen closes.
			DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
			dbHelper.deleteByRemoteName(msg.obj.toString());

			AndroidUtils.showToast(R.string.file_not_exist);
			activity.finish();
			break;
		case 9:
			AndroidUtils.showToast(R.string.need_login);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
