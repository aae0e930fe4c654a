/*
 * Two-group expandable list adapter for the download screen: group 0 lists tasks in progress and
 * group 1 finished ones, with titles fixed at construction and children supplied by addChildLists.
 * Each row shows a name, an icon taken from a cache or loaded asynchronously, and progress or a
 * status text chosen by the task's status code. Icon views are tagged with the local path so
 * loader callbacks can find them, and status icons carry the group index that ItemCheckListener
 * reads.
 */
package com.qihoo.explorer.cloud;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TaskListAdapter extends BaseExpandableListAdapter {
	final DownloadListActivity activity;
	private List<List<TransportTaskInfo>> childLists;
	private Context context;
	private LayoutInflater childInflater;
	private LayoutInflater groupInflater;
	private List<String> groupTitles = new ArrayList<String>();
	private ThumbnailLoader imageCache;
	AsyncImageLoader thumbnailLoader;

	public TaskListAdapter(DownloadListActivity activity, Context context) {
		this.activity = activity;
		this.context = context;

		this.imageCache = new ThumbnailLoader();
		this.thumbnailLoader = new AsyncImageLoader();
		this.thumbnailLoader.resumeAndEnsurePool();

		this.childInflater = LayoutInflater.from(this.context);
		this.groupInflater = LayoutInflater.from(this.context);

		// Titles are added in index order, and index 0 (downloading) and index 1 (downloaded) must
		// match the child list order set in addChildLists.
		groupTitles.add(this.context.getString(R.string.downloading_file));
		groupTitles.add(this.context
				.getString(R.string.already_downloaded_file));
	}

	/**
	 * Returns the text after the last '/', or the whole string if it has none; for example
	 * "/sdcard/a/b.txt" gives "b.txt", and a trailing slash gives an empty string.
	 */
	private static String getFileName(String path) {
		int lastIndexOf = path.lastIndexOf("/");
		if (lastIndexOf != -1) {
			path = path.substring(lastIndexOf + 1);
		}
		return path;
	}

	/**
	 * Each call replaces the earlier pair, placing the new one at indexes 0 and 1, the two indexes
	 * groups read.
	 */
	public void addChildLists(List<TransportTaskInfo> downloadingTasks,
			List<TransportTaskInfo> downloadedTasks) {
		if (childLists == null) {
			childLists = new ArrayList<List<TransportTaskInfo>>();
		}
		childLists.clear();
		childLists.add(0, downloadingTasks);
		childLists.add(1, downloadedTasks);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (childLists.size() > 0) {
			return childLists.get(groupPosition).get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they repeat across groups and shift as the lists change,
		// which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call but discarded when a recycled view already carries
		// one.
		TaskViewHolder holder = new TaskViewHolder(activity);
		if (convertView == null) {
			convertView = this.childInflater.inflate(R.layout.task_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.fileName);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.status);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.iv_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		// Tags are cleared first, so a recycled row never keeps the previous task's tags when the
		// position is past the end of the list.
		holder.statusIcon.setTag(null);
		holder.progressBar.setTag(null);
		holder.iconView.setTag(null);

		if (childPosition < childLists.get(groupPosition).size()) {
			TransportTaskInfo taskItem = childLists.get(groupPosition).get(
					childPosition);
			String localPath = taskItem.localFileName;

			holder.taskInfo = taskItem;
			holder.statusIcon.setTag(Integer.valueOf(groupPosition));
			holder.progressBar.setTag(taskItem.localFileName);
			holder.iconView.setTag(localPath);
			holder.statusText.setText("");

			// A remote name ending in the path separator marks a folder, whose name comes from the
			// parent of the local path and which gets the folder icon.
			if (taskItem.remoteFileName.endsWith(File.separator)) {
				holder.nameText.setText(FileUtils.getParentName(taskItem.localFileName));
				holder.iconView.setImageResource(R.drawable.folder);
			} else {
				holder.nameText.setText(getFileName(taskItem.localFileName));

				Drawable icon;
				// Images go through the async thumbnail loader and other files through the icon
				// cache; either may return null now and deliver the icon later through its
				// listener, and until then the default icon shows.
				if (FileUtils.isImageFile(taskItem.localFileName)) {
					icon = this.thumbnailLoader.loadOrQueue(taskItem.localFileName,
							new ThumbnailLoadListener(this));
				} else {
					icon = this.imageCache.getThumbnail(localPath, new IconLoadListener(
							this));
				}
				if (icon != null) {
					holder.iconView.setImageDrawable(icon);
				} else {
					holder.iconView.setImageResource(R.drawable.default_fileicon);
				}
			}

			// Progress is set only when a network type is known and the task is not completed.
			if ((!NetworkUtils.getNetworkType2().equals("unknown"))
					&& (holder.taskInfo.status != 500)) {
				holder.progressBar.setProgress(taskItem.progress);
			}

			holder.statusIcon.setOnClickListener(new ItemCheckListener(this,
					holder));

			// Status 2 shows paused; 400 shows the ready text at 0% and the progress bar below
			// 100%; 500 shows the target folder; any other code shows its failure text. 8 is
			// View.GONE and 0 is View.VISIBLE.
			if (taskItem.status == 2) {
				holder.progressBar.setVisibility(8);
				holder.statusText.setVisibility(0);
				holder.statusText.setText(R.string.download_pause);
			} else if (taskItem.status == 400) {
				if (taskItem.progress == 0) {
					holder.progressBar.setVisibility(8);
					holder.statusText.setVisibility(0);
					// The wifi-only ready text appears only in debug builds when isNetworkType(1)
					// is false.
					if ((AppConstants.IS_DEBUG)
							&& (!NetworkUtils.isNetworkType(1))) {
						holder.statusText.setText(R.string.download_only_wifi_ready);
					} else {
						holder.statusText.setText(R.string.download_ready);
					}
				} else if (taskItem.progress < 100) {
					holder.progressBar.setVisibility(0);
					holder.statusText.setVisibility(8);
					holder.statusText.setText(R.string.download);
				}
			} else if (taskItem.status == 500) {
				holder.progressBar.setVisibility(8);
				holder.statusText.setVisibility(0);

				String parentPath = FileUtils
						.getParentDirectory(holder.taskInfo.localFileName);
				holder.statusText.setText(this.context.getString(
						R.string.download_to, FileUtils.toPhoneDisplayPath(parentPath)));
			} else {
				holder.progressBar.setVisibility(8);
				holder.statusText.setVisibility(0);
				holder.statusText.setText(FileUtils2.getTaskFailMessage(
						taskItem.status, TransportTaskInfo.Type.Download));
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (childLists.size() > 0) {
			return childLists.get(groupPosition).size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (groupTitles != null ? groupTitles.size() : 0);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Each group is expanded every time its header is drawn, so neither group can stay
		// collapsed.
		activity.expandList.expandGroup(groupPosition);
		convertView = this.groupInflater.inflate(R.layout.parent_item, null);
		TextView textView = (TextView) convertView
				.findViewById(R.id.parent_txt);
		int count = 0;
		// Any failure reading the count, such as a null or short outer list, is printed and the
		// title shows (0); three tasks give the title followed by "(3)".
		try {
			if (childLists.size() > 0) {
				count = childLists.get(groupPosition).size();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		textView.setText(groupTitles.get(groupPosition) + "(" + count + ")");

		return convertView;
	}

	@Override
	public boolean isEmpty() {
		// Creates the outer list if needed, then reports empty only when no child list holds a
		// task, so having no lists at all returns true.
		if (childLists == null) {
			childLists = new ArrayList<List<TransportTaskInfo>>();
		}
		Iterator<List<TransportTaskInfo>> iter = childLists.iterator();
		while (iter.hasNext()) {
			List<TransportTaskInfo> taskList = iter.next();
			if (taskList.size() > 0)
				return false;
		}
		return true;
	}
}
