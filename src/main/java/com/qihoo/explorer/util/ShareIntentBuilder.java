package com.qihoo.explorer.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.qihoo.explorer.model.FileItem;

import java.util.ArrayList;
import java.util.Locale;

public final class ShareIntentBuilder {
	
	private static String defaultMimeType = "*/*";
	
	public static Intent createShareIntent(
			ArrayList<FileItem> items) {
		ArrayList<Parcelable> data = new ArrayList<Parcelable>();
		Intent retVal = null;

		for (FileItem item : items) {
			if (!item.getFile().isDirectory())
				data.add(Uri.fromFile(item.getFile()));
		}
		// Null when the list is empty or holds only directories.
		if (data.size() == 0)
			retVal = null;
		else {
			boolean multi = data.size() > 1;
			String action = multi ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
			retVal = new Intent(action);
			if (multi) {
				retVal.setType(defaultMimeType);
				retVal.putParcelableArrayListExtra(Intent.EXTRA_STREAM, data);
			} else {
				// The type comes from the Uri's last segment, so "a.PDF" looks up "pdf".
				retVal.setType(getMimeType(((Uri) data.get(0)).getLastPathSegment()));
				retVal.putExtra(Intent.EXTRA_STREAM, data.get(0));
			}
		}
		return retVal;
}

	private static String getMimeType(String fileName) {
		String retVal = null;

		int pos = fileName.lastIndexOf('.');
		if (pos == -1)
			retVal = defaultMimeType;
		else {
			String filePostfix = fileName.substring(pos + 1).toLowerCase(Locale.ROOT);
			retVal = MimeTypes.findMimeType(filePostfix);
			if ("apk".equals(filePostfix))
				retVal = defaultMimeType;
			else if ("mtz".equals(filePostfix))
				retVal = "application/miui-mtz";

			if (retVal == null)
				retVal = defaultMimeType;
		}

		return retVal;
	}
	
	
	private static void reserved(){
	}
}
