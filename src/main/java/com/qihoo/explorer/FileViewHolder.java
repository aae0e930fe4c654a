/*
 * Holds a search result row's views and its bound file details, kept in the row's tag so reused
 * rows skip findViewById.
 */
package com.qihoo.explorer;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {
	ImageView icon;
	TextView fileName;
	TextView fileSize;
	TextView fileDate;
	boolean directory;
	ImageView thumbnail;
	Uri fileUri;
	String filePath;
	
	final SearchActivity activity;

	FileViewHolder(SearchActivity activity) {
		this.activity = activity;
	}

}
