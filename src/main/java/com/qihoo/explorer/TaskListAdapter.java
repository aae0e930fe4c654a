/*
 * Backs the background task list. setTasks rebuilds the rows, skipping ids held in cancelledIds,
 * and shows either the list or the empty view based on the count. removeTask drops a row at once
 * and records its id, so a setTasks call made before unhideTask cannot bring the row back. Each
 * row shows a title and progress, and its delete button gets a TaskCancelClickListener.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.task.FileTask;

import java.util.ArrayList;
import java.util.List;

final class TaskListAdapter extends BaseAdapter {
    final BackgroundTaskActivity activity;
    /**
     * Rows currently shown; only setTasks and removeTask change it.
     */
    private List<FileTask> tasks = new ArrayList<FileTask>();
    /**
     * Ids that setTasks skips until unhideTask removes them. An id added twice needs two
     * unhideTask calls, since each call removes one entry.
     */
    private List<Integer> cancelledIds = new ArrayList<Integer>();

    public TaskListAdapter(BackgroundTaskActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    public final void removeTask(int taskid) {
        // A negative id is ignored entirely: nothing is recorded and no row is removed.
        if (taskid >= 0) {
            cancelledIds.add(taskid);
            int count = tasks.size();
            // Only the first row with the id is removed. The break right after it stops the loop
            // from indexing past the shortened list with the old count.
            for (int i = 0; i < count; i++) {
                if (tasks.get(i).getTaskId() != taskid) continue;
                tasks.remove(i);
                break;
            }
        }
    }

    public final void unhideTask(int taskid) {
        int count = cancelledIds.size();
        for (int i = 0; i < count; i++) {
            // The Integer is unboxed here, so ids are compared by value.
            if (cancelledIds.get(i) != taskid) continue;
            cancelledIds.remove(i);
            break;
        }
    }

    public final void setTasks(List<FileTask> tasks) {
        // A null list leaves both the rows and the views untouched.
        if (tasks != null) {
            this.tasks.clear();
            for (FileTask task : tasks) {
                if (cancelledIds.contains(task.getTaskId())) continue;
                this.tasks.add(task);
            }
            // If every task is filtered out, for example two tasks whose ids are both in
            // cancelledIds, the empty view replaces the list.
            if (getCount() == 0) {
                activity.listView.setVisibility(View.GONE);
                activity.emptyView.setVisibility(View.VISIBLE);
            } else {
                activity.emptyView.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private List<FileTask> getTasks() {
        return tasks;
    }

    @Override
    public final int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public final Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < tasks.size() ? tasks.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    private LayoutInflater inflater;

    /**
     * Inflates a task row, binds its three widgets into the holder and stores the holder as the
     * view's tag.
     */
    private View createItemView(TaskViewHolder holder) {
        View result = inflater.inflate(R.layout.background_task_item, null);
        holder.nameText = (TextView) result.findViewById(R.id.task_name_text);
        holder.progressBar = (ProgressBar) result.findViewById(R.id.task_progress);
        holder.deleteButton = (ImageView) result.findViewById(R.id.task_delete_btn);
        result.setTag(holder);
        return result;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled view replaces this new holder with the one in its tag.
        TaskViewHolder holder = new TaskViewHolder(activity);
        if (view == null) {
            view = inflater.inflate(R.layout.background_task_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.task_name_text);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.task_progress);
            holder.deleteButton = (ImageView) view.findViewById(R.id.task_delete_btn);
            view.setTag(holder);
        } else {
            holder = (TaskViewHolder) view.getTag();
        }

        FileTask t = tasks.get(position);

        holder.nameText.setText(t.getTitle());
        holder.progressBar.setProgress(t.getProgress());
        holder.deleteButton.setOnClickListener(new TaskCancelClickListener(this, t));
        return view;
    }
}
