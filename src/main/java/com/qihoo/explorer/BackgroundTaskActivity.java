/*
 * Screen listing the background tasks that TaskManager reports as running. onCreate inflates the
 * layout, wires the views and fills the adapter, then registers a BackgroundMessageTarget with
 * TaskManager; onDestroy unregisters under the name "BackgroundTaskActivity". refreshTasks reloads
 * the running tasks into the adapter and redraws the list.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.QListView;

/**
 * 显示后台任务列表的界面
 */
public class BackgroundTaskActivity extends Activity implements View.OnClickListener {
    public final String TAG = "BackgroundTaskActivity";

    private ImageButton leftButton;
    private TextView titleText;

    LinearLayout emptyLayout;
    private TextView emptyTipText;
    private BackgroundTaskAdapter adapter;
    QListView taskList;

    Handler handler;

    public BackgroundTaskActivity() {
        super();
        // The handler is built in the constructor, before onCreate, so it exists as soon as the
        // instance does.
        handler = new BackgroundTaskHandler(this);
    }

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.background_task_list);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyTipText = (TextView) findViewById(R.id.empty_tip);
        emptyTipText.setText(R.string.no_background_task);

        // Init list view
        taskList = (QListView) findViewById(R.id.task_list);
        adapter = new BackgroundTaskAdapter(this, this);
        taskList.setAdapter(adapter);

        refreshTasks();

        // With no running tasks after the first fill, the background notification is cancelled.
        if (adapter.getCount() == 0) {
            AppUtils.cancelBackgroundNotification();
        }
    }

    final void refreshTasks() {
        // The null check turns a call made before initViews into a no-op instead of a
        // NullPointerException.
        if (adapter != null) {
            // 正在运行的任务会显示在列表上
            adapter.setTasks(TaskManager.getInstance().getRunningTasks());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_task_main);

        // initViews must follow setContentView, since its findViewById calls need the inflated
        // layout.
        initViews();

        // 把监听注册到TaskManager中
        TaskManager.getInstance().registerListener(new BackgroundMessageTarget(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters by a literal name rather than by the object that onCreate registered.
        TaskManager.getInstance().unregisterListener("BackgroundTaskActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
