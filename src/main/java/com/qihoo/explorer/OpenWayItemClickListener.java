package com.qihoo.explorer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MimeTypes;

import java.io.File;

/**
 * The footer row of the recommended-apps screen: hands the file to the system's own choice of
 * viewers and closes the screen.
 */
final class OpenWayItemClickListener implements View.OnClickListener {
	final RecommendOpenWay activity;

	OpenWayItemClickListener(RecommendOpenWay activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(activity.filePath)),
				MimeTypes.getMimeType(FileUtils.extractExtension(activity.filePath)));
		try {
			activity.startActivity(intent);
			activity.finish();
		} catch (ActivityNotFoundException e) {
			AndroidUtils.showToast(activity, R.string.sys_not_suport);
		}
	}
}
