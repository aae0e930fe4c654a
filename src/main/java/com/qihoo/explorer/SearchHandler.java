/*
 * Applies search progress to SearchActivity's views on the handler's thread. It is driven by
 * message codes sent from the search worker and, for code 5, from this handler itself.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.File;

final class SearchHandler extends Handler {
	final SearchActivity activity;

	SearchHandler(SearchActivity activity) {
		this.activity = activity;
	}

	@Override public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.statusLayout.setVisibility(View.VISIBLE);
			break;
		// Code 1 marks the search finished and clears the searching flag; with no matches it
		// queues code 5, so the empty state is shown after this message.
		case 1:
			activity.searching = false;
			if (activity.matchedFiles.size() == 0) {
				activity.handler.sendEmptyMessage(5);
			}
			activity.showSearchButton();
			activity.resultList.setSelection(0);
			activity.statusLayout.setVisibility(View.GONE);
			break;
		case 2:
			activity.resultAdapter.notifyDataSetChanged();
			break;
		// Code 3 carries one matched File in obj; it is appended, and the adapter is given the
		// whole list again before redrawing.
		case 3: {
			File file = (File) msg.obj;
			activity.matchedFiles.add(file);
			activity.resultAdapter.setFiles(activity.matchedFiles);
			activity.resultList.setVisibility(View.VISIBLE);
			activity.resultAdapter.notifyDataSetChanged();
			break;
		}
		case 4:
			Toast.makeText(activity,
					activity.getString(R.string.pls_insert_keyword),
					0).show();
			break;
		case 5:
			activity.showEmptyState();
			break;
		case 6:
			activity.showSearchButton();
			Toast.makeText(activity,
					activity.getString(R.string.pls_avaliable_keyword), 0)
					.show();
			break;
		// Code 7 carries a String path in obj, which is shown in pathText.
		case 7: {
			String path = (String) msg.obj;
			activity.pathText.setText(path);
			break;
		}
		// Code 8 queues the empty state through code 5 and shows a no-SD-card toast.
		case 8:
			activity.handler.sendEmptyMessage(5);
			Toast.makeText(activity,
					activity.getString(R.string.no_sdcard),
					0).show();
			break;
		default:
			break;
		}
		// Every message, handled or not, is also passed to the base Handler.
		super.handleMessage(msg);
	}
}
