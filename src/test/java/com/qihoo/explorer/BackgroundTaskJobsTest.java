/*
 * Checks under Robolectric that a file copy moved to the background puts up an ongoing
 * notification, and that tapping the notification opens BackgroundTaskActivity. It then checks
 * that this screen lists the one task, named after its target folder, and that deleting the task's
 * row cancels it and leaves the empty layout showing. The source is a 1 GiB file sized without
 * writing data. A finally block removes the source and any copy of it.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.explorer.task.FileCopyTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskJobsTest {
    @Test
    public void aTaskSentToTheBackgroundIsListedAndCancels() throws Exception {
        File root = AppHost.card();
        new File(root, "copy_to").mkdirs();
        MainActivity main = AppHost.start();
        File big = new File(root, "films/big.mkv");
        big.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // 1L << 30 is 1,073,741,824 bytes. setLength only extends the file, so the test pays no
        // cost to write a file this size.
        raf.setLength(1L << 30);
        raf.close();

        try {
            // A paste queues the copy; its progress dialog's "run in background" pauses the task and
            // puts up the ongoing notification.
            String target = new File(root, "copy_to").getAbsolutePath() + File.separator;
            // addTask returns the id that pauseTask needs. The target path ends in a separator
            // because the expected task name at the assertion below is formatted from this same
            // string.
            int taskId = TaskManager.getInstance().addTask(new FileCopyTask(Arrays.asList(big.getAbsolutePath()), target));
            TaskManager.getInstance().pauseTask(taskId);
            AppUtils.showBackgroundTaskNotification(main);

            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reads the notification posted under id 1001. If nothing was posted, this is null and
            // the flag check on the next line throws.
            Notification ongoing = shadowOf(nm).getNotification(1001);
            assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            // getSavedIntent returns the intent wrapped in the notification's PendingIntent, so
            // building the activity from it acts like a tap.
            Intent tapped = shadowOf(ongoing.contentIntent).getSavedIntent();
            assertEquals(BackgroundTaskActivity.class.getName(), tapped.getComponent().getClassName());

            // setup() takes the activity through create, start and resume before the list is read.
            ActivityController<BackgroundTaskActivity> screen = Robolectric.buildActivity(BackgroundTaskActivity.class, tapped).setup();
            BackgroundTaskActivity list = screen.get();
            assertEquals(1, list.taskList.getAdapter().getCount());
            View row = list.taskList.getAdapter().getView(0, null, list.taskList);
            assertEquals(main.getString(R.string.task_name_copy, target),
                    ((TextView) row.findViewById(R.id.task_name_text)).getText().toString());

            // The delete click's work finishes only after the main looper is idled. Without the
            // idle, the count would still read 1.
            row.findViewById(R.id.task_delete_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, list.taskList.getAdapter().getCount());
            assertTrue(TaskManager.getInstance().getRunningTasks().isEmpty());
            list.refreshTasks();
            assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
            screen.destroy();
        } finally {
            // Runs even when an assertion fails, so a 1 GiB file is never left on the card. The
            // second delete covers a copy that may have started before the pause.
            big.delete();
            new File(root, "copy_to/big.mkv").delete();
        }
    }
}
