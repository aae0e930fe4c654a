/*
 * Lists the background tasks for BackgroundTaskActivity and lets the user cancel one. setTasks
 * copies the supplied tasks, skips any id in hiddenIds, and switches the activity between its list
 * and its empty layout. hideTask and showTask edit hiddenIds, so a task being cancelled can leave
 * the list at once. Each row shows the task's name and progress, and its delete button gets a
 * TaskDeleteListener bound to that task.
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

import com.qihoo.explorer.task.FileBaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台任务适配器
 *
 */
final class BackgroundTaskAdapter extends BaseAdapter {

    final BackgroundTaskActivity activity;
    /**
     * 隐藏的任务ID
     */
    private List<Integer> hiddenIds = new ArrayList<>();
    /**
     * Holds the tasks now shown, in the order setTasks received them and without hidden ones;
     * getView indexes this list by position.
     */
    private List<FileBaseTask> taskList = new ArrayList<>();
    private LayoutInflater inflater;

    public BackgroundTaskAdapter(BackgroundTaskActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 生成item viewholder
     */
    private View createItemView(TaskViewHolder holder) {
        View view = inflater.inflate(R.layout.background_task_item, null);
        holder.nameText = (TextView) view.findViewById(R.id.task_name_text);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.task_progress);
        holder.deleteButton = (ImageView) view.findViewById(R.id.task_delete_btn);
        view.setTag(holder);
        return view;
    }

    private List<FileBaseTask> getTasks() {
        return this.taskList;
    }

    /**
     * Negative ids are ignored. The id is recorded even when no listed task has it, so a later
     * setTasks filters it out. Only the first task with that id is removed, and the loop stops
     * right after the remove so the cached size is never used past the shortened list.
     */
    public final void hideTask(int id) {
        if (id >= 0) {
            hiddenIds.add(id);
            for (int i = 0, size = taskList.size(); i < size; i++) {
                if (taskList.get(i).getTaskId() == id) {
                    taskList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 设置任务列表,排除隐藏的任务ID
     */
    public final void setTasks(List<FileBaseTask> tasks) {
        // A null list leaves both the tasks and the visibility as they were; an empty list clears
        // the tasks and shows emptyLayout.
        if (tasks != null) {
            taskList.clear();
            for (FileBaseTask task : tasks) {
                if (!hiddenIds.contains(task.getTaskId())) {
                    this.taskList.add(task);
                }
            }
            if (getCount() == 0) {
                activity.taskList.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                activity.emptyLayout.setVisibility(View.GONE);
                activity.taskList.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showTask(int id) {
        // remove(i) takes the int as an index here, so it drops the matching position and not an
        // element equal to i; only the first occurrence of the id is removed.
        for (int i = 0, size = hiddenIds.size(); i < size; i++) {
            if (hiddenIds.get(i) == id) {
                hiddenIds.remove(i);
                break;
            }
        }
    }

    @Override
    public final int getCount() {
        return taskList == null ? 0 : taskList.size();
    }

    @Override
    public final Object getItem(int position) {
        return position >= 0 && position < taskList.size() ? taskList.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TaskViewHolder metaHolder = new TaskViewHolder(activity);
        // A recycled row keeps its holder in its tag, so only a new row is inflated and has its
        // views looked up.
        if (view == null) {
            view = inflater.inflate(R.layout.background_task_item, null);
            metaHolder.nameText = (TextView) view.findViewById(R.id.task_name_text);
            metaHolder.progressBar = (ProgressBar) view.findViewById(R.id.task_progress);
            metaHolder.deleteButton = (ImageView) view.findViewById(R.id.task_delete_btn);
            view.setTag(metaHolder);
        } else {
            metaHolder = (TaskViewHolder) view.getTag();
        }
        FileBaseTask curTask = this.taskList.get(position);
        metaHolder.nameText.setText(curTask.getTaskName());
        metaHolder.progressBar.setProgress(curTask.getProgress());

        // A new listener is set on every bind, so the delete button of a recycled row always acts
        // on the task now at this position.
        metaHolder.deleteButton.setOnClickListener(new TaskDeleteListener(this, curTask));
        return view;
    }
}
