/*
 * Backs the upload screen's expandable list with two groups, uploading and finished, in that
 * order. Each child row shows a task's name, icon, and a progress bar or status text chosen from
 * its status and progress. The row's views are tagged so that async icon callbacks and
 * TransportProgressListener can find them later by local path or remote name. The group and child
 * methods rely on setTaskGroups having put the two lists at indexes matching the two titles.
 */
package com.qihoo.explorer.cloud;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.imageloader.ThumbnailLoader;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.TransportTaskInfo.Type;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class UploadListAdapter extends BaseExpandableListAdapter {
	
	final UploadListActivity activity;
	
	/**
	 * Null until setTaskGroups or isEmpty creates it. Index 0 is uploading and 1 is finished.
	 */
	private List<List<TransportTaskInfo>> taskGroups;
	/**
	 * Filled with exactly two titles in the constructor, so getGroupCount is always 2.
	 */
	private List<String> groupTitles = new ArrayList<String>();
	private Context context;
	private ThumbnailLoader fileIconLoader;
	/**
	 * Package-visible because UploadScrollListener sets its visible range and pauses or resumes it
	 * while scrolling.
	 */
	AsyncImageLoader apkIconLoader;
	private LayoutInflater childInflater;
	private LayoutInflater groupInflater;
	
	public UploadListAdapter(final UploadListActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
		this.fileIconLoader = new ThumbnailLoader();
		this.apkIconLoader = new AsyncImageLoader();
		// Starts the loader's pool, so queued icon loads can run from the first bind.
		this.apkIconLoader.resumeAndEnsurePool();
		this.childInflater = LayoutInflater.from(context);
		this.groupInflater = LayoutInflater.from(context);
		groupTitles.add(this.context.getString(R.string.uploading_file));
		groupTitles.add(this.context.getString(R.string.already_uploaded_file));
	}

	/**
	 * Returns the text after the last "/". For example, "/docs/a.txt" gives "a.txt", a path
	 * without "/" comes back whole, and a trailing "/" gives "".
	 */
	private static String fileNameOf(final String path) {
		final int pos = path.lastIndexOf("/");
		return -1 == pos ? path : path.substring(pos + 1);
	}
	
	// fill in the upload holder's children views.
	private void bindTaskView(final UploadItemHolder holder, final TransportTaskInfo info, final int groupPosition) {
		final String localFileName = info.localFileName;
		holder.task = info;
		holder.checkbox.setTag(groupPosition);
		// TransportProgressListener compares this tag with the callback's remote name before it
		// moves the bar.
		holder.progressBar.setTag(info.remoteFileName);
		// The icon callbacks look the row up by this tag with findViewWithTag.
		holder.icon.setTag(localFileName);
		holder.statusView.setText("");

		// A remote name ending in a separator is a folder. It is shown by its own name from
		// getParentName, with the folder icon.
		if (info.remoteFileName.endsWith(File.separator)) {
			final String fileName = FileUtils.getParentName(info.remoteFileName);
			holder.fileNameView.setText(fileName);
			holder.icon.setImageResource(R.drawable.folder);
		} else {
			final String fileName = fileNameOf(info.remoteFileName);
			holder.fileNameView.setText(fileName);

			Drawable iconDrawable;
			if (FileUtils.isImageFile(info.localFileName)) {
				// Image files go through AsyncImageLoader and all others through ThumbnailLoader.
				// A null result means the icon is not ready yet.
				iconDrawable = apkIconLoader.loadOrQueue(info.localFileName, new LocalIconCallback(this));
			} else {
				iconDrawable = fileIconLoader.getThumbnail(localFileName, new ThumbLoadCallback(this));
			}

			if (null == iconDrawable) {
				// The default icon stays until a load callback sets the real one.
				holder.icon.setImageResource(R.drawable.default_fileicon);
			} else {
				holder.icon.setImageDrawable(iconDrawable);
			}
		}

		// The bar is refreshed from info.progress only when a network type is known and the task
		// is not finished (status 200).
		if (!NetworkUtils.getNetworkType2().equals("unknown")) {
			if (holder.task.status != 200) {
				holder.progressBar.setProgress(info.progress);
			}
		}
		holder.checkbox.setOnClickListener(new CheckboxClickListener(this, holder));
		// Status 2 shows the paused text. Status 100 shows the ready text at progress 0, or the
		// bar while below 100. Status 200 shows the remote parent folder. Any other status shows
		// the failure message for that status.
		if (info.status == 2) {
			holder.progressBar.setVisibility(TextView.GONE);
			holder.statusView.setVisibility(TextView.VISIBLE);
			holder.statusView.setText(R.string.upload_pause);
		} else if (info.status == 100) {
			if (info.progress == 0) {
				holder.progressBar.setVisibility(TextView.GONE);
				holder.statusView.setVisibility(TextView.VISIBLE);
				// In debug builds without Wi-Fi, the ready text says uploads wait for Wi-Fi.
				if (AppConstants.IS_DEBUG && !NetworkUtils.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
					holder.statusView.setText(R.string.upload_only_wifi_ready);
				} else {
					holder.statusView.setText(R.string.upload_ready);
				}
			} else if (info.progress < 100) {
				holder.progressBar.setVisibility(TextView.VISIBLE);
				holder.statusView.setVisibility(TextView.GONE);
				holder.statusView.setText(R.string.upload);
			}
		} else if (info.status == 200){
			holder.progressBar.setVisibility(TextView.GONE);
			holder.statusView.setVisibility(TextView.VISIBLE);
			
			String remoteParentPath = FileUtils.getParentDirectory(holder.task.remoteFileName);
			String parseParentName = FileUtils2.toRemotePath(remoteParentPath);
			// For example, "/docs/a.txt" has the parent "/docs/", converted with toRemotePath
			// before it is put into the upload_to text.
			holder.statusView.setText(context.getString(R.string.upload_to, parseParentName));
		} else {
			holder.progressBar.setVisibility(TextView.GONE);
			holder.statusView.setVisibility(TextView.VISIBLE);
			holder.statusView.setText(FileUtils2.getTaskFailMessage(info.status, Type.Upload));
		}
	}
	
	/**
	 * Each call replaces the earlier lists, placing the new ones at indexes 0 and 1 so they match
	 * the two titles.
	 */
	public final void setTaskGroups(final List<TransportTaskInfo> uploadingTaskList,final List<TransportTaskInfo> finishedTaskList) {
		// Created on the first call and reused after, so clear() empties the same outer list.
		if (null == taskGroups) {
			taskGroups = new ArrayList<List<TransportTaskInfo>>();
		}
		taskGroups.clear();
		// The lists are stored by reference, so later edits by the activity show up on the next
		// redraw.
		taskGroups.add(0, uploadingTaskList);
		taskGroups.add(1, finishedTaskList);
	}

	@Override
	public final Object getChild(final int groupPosition, final int childPosition) {
		// The size check only covers groups not yet set. An index past the end of a list still
		// throws.
		return (taskGroups.size() > 0) ? taskGroups.get(groupPosition).get(childPosition) : null;
	}

	@Override
	public final long getChildId(final int groupPosition, final int childPosition) {
		// Child ids are just positions, which is why hasStableIds returns false.
		return childPosition;
	}

	// fill in public upload holder's views.
	@Override
	public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
		// A fresh holder is made each call, but it is discarded when a recycled row brings its own
		// holder from the tag.
		UploadItemHolder holder = new UploadItemHolder(this.activity);
		final TransportTaskInfo info;
		View rowView = convertView;
		
		if (null == rowView) {
			rowView = childInflater.inflate(R.layout.task_item, null);
			holder.fileNameView = (TextView) rowView.findViewById(R.id.fileName);
			holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
			holder.statusView = (TextView) rowView.findViewById(R.id.status);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);
			holder.checkbox = (ImageView) rowView.findViewById(R.id.iv_checkbox);
			rowView.setTag(holder);
		} else {
			// cache of views are found in the view's tag
			holder = (UploadItemHolder) rowView.getTag();
		}

		// Tags are cleared first, so a recycled row can't match callbacks for the file it showed
		// before.
		holder.checkbox.setTag(null);
		holder.progressBar.setTag(null);
		holder.icon.setTag(null);

		// For a position past the list's end, the row comes back with cleared tags and its old
		// text and icon.
		if (childPosition < taskGroups.get(groupPosition).size()) {
			info = taskGroups.get(groupPosition).get(childPosition);
			
			final String localFileName = info.localFileName;
			holder.task = info;
			holder.checkbox.setTag(groupPosition);
			// This tag must be the task's remote name. TransportProgressListener only advances a
			// bar whose tag equals the callback's remote name.
			holder.progressBar.setTag(info.remoteFileName);
			holder.icon.setTag(localFileName);
			holder.statusView.setText("");

			// Folders use the folder icon and skip the async icon loaders.
			if (info.remoteFileName.endsWith(File.separator)) {
				final String fileName = FileUtils.getParentName(info.remoteFileName);
				holder.fileNameView.setText(fileName);
				holder.icon.setImageResource(R.drawable.folder);
			} else {
				final String fileName = fileNameOf(info.remoteFileName);
				holder.fileNameView.setText(fileName);

				Drawable iconDrawable;
				// A null drawable from either loader means the icon is loading. The matching
				// callback sets it later if the row's icon tag is still this path.
				if (FileUtils.isImageFile(info.localFileName)) {
					iconDrawable = apkIconLoader.loadOrQueue(info.localFileName, new LocalIconCallback(this));
				} else {
					iconDrawable = fileIconLoader.getThumbnail(localFileName, new ThumbLoadCallback(this));
				}

				if (null == iconDrawable) {
					holder.icon.setImageResource(R.drawable.default_fileicon);
				} else {
					holder.icon.setImageDrawable(iconDrawable);
				}
			}

			// Finished tasks (status 200) keep whatever the bar shows, since the bar is hidden for
			// them below.
			if (!NetworkUtils.getNetworkType2().equals("unknown")) {
				if (holder.task.status != 200) {
					holder.progressBar.setProgress(info.progress);
				}
			}
			holder.checkbox.setOnClickListener(new CheckboxClickListener(this, holder));
			// Status 2 shows the paused text. For status 100, progress 0 shows the ready text and
			// progress 1 to 99 shows the bar. Status 200 shows "upload_to" with the remote parent
			// folder. Every other status shows its failure message.
			if (info.status == 2) {
				holder.progressBar.setVisibility(TextView.GONE);
				holder.statusView.setVisibility(TextView.VISIBLE);
				holder.statusView.setText(R.string.upload_pause);
			} else if (info.status == 100) {
				if (info.progress == 0) {
					holder.progressBar.setVisibility(TextView.GONE);
					holder.statusView.setVisibility(TextView.VISIBLE);
					// The Wi-Fi-only ready text appears only in debug builds when Wi-Fi is not the
					// current network.
					if (AppConstants.IS_DEBUG && !NetworkUtils.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
						holder.statusView.setText(R.string.upload_only_wifi_ready);
					} else {
						holder.statusView.setText(R.string.upload_ready);
					}
				} else if (info.progress < 100) {
					holder.progressBar.setVisibility(TextView.VISIBLE);
					holder.statusView.setVisibility(TextView.GONE);
					holder.statusView.setText(R.string.upload);
				}
			} else if (info.status == 200){
				holder.progressBar.setVisibility(TextView.GONE);
				holder.statusView.setVisibility(TextView.VISIBLE);
				
				// For example, "/docs/a.txt" gives "/docs/", which is converted with toRemotePath
				// before formatting.
				String remoteParentPath = FileUtils.getParentDirectory(holder.task.remoteFileName);
				String parseParentName = FileUtils2.toRemotePath(remoteParentPath);
				holder.statusView.setText(context.getString(R.string.upload_to, parseParentName));
			} else {
				holder.progressBar.setVisibility(TextView.GONE);
				holder.statusView.setVisibility(TextView.VISIBLE);
				holder.statusView.setText(FileUtils2.getTaskFailMessage(info.status, Type.Upload));
			}
		}
		return rowView;
	}

	@Override
	public final int getChildrenCount(final int groupPosition) {
		// Returns 0 until setTaskGroups has stored the lists.
		return (taskGroups.size() > 0) ? taskGroups.get(groupPosition).size() : 0;
	}
	
	@Override
	public final Object getGroup(final int groupPosition) {
		return groupTitles.get(groupPosition);
	}
	
	@Override
	public final int getGroupCount() {
		return (null == groupTitles) ? 0 : groupTitles.size();
	}

	@Override
	public final long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	// expand the group and fill in its title with the task count.
	@Override
	public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
		int listSize = 0;
		// Every group is expanded on each draw, so the groups never stay collapsed.
		this.activity.listView.expandGroup(groupPosition);
		// A new view is inflated on each call, and convertView is never reused.
		final View groupView = groupInflater.inflate(R.layout.parent_item, null);
		final TextView title_view = (TextView) groupView.findViewById(R.id.parent_txt);
		// If taskGroups is still null, the exception is caught and the count stays 0.
		try {
			if (taskGroups.size() > 0) {
				listSize = taskGroups.get(groupPosition).size();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// For example, a title "T" with 3 tasks shows "T(3)".
		title_view.setText(new StringBuilder(String.valueOf(groupTitles.get(groupPosition)))
				.append("(").append(listSize).append(")").toString());
		return groupView;
	}
	
	@Override
	public final boolean hasStableIds() {
		return false;
	}
	
	@Override
	public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	@Override
	public final boolean isEmpty() {
		int totalSize = 0;
		// Creating the empty outer list here also lets later size() checks run without a null
		// list.
		if (null == taskGroups) {
			taskGroups = new ArrayList<List<TransportTaskInfo>>();
		}
		for (final List<TransportTaskInfo> taskList : taskGroups) {
			totalSize += taskList.size();
		}
		// True only when both groups are empty or no groups are set.
		return totalSize > 0 ? false : true;
	}
}
