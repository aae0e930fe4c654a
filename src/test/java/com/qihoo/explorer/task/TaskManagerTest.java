/*
 * Registers a named listener on the TaskManager singleton, queues FileRenameTask instances and
 * records every Message the listener hears in a blocking queue. A helper reads that queue back up
 * to the message whose what is 21081. A successful rename must yield exactly three messages, and a
 * failed one must carry a failure text as the first message's obj. After unregistering by name, a
 * further task must deliver nothing, and the @After step unregisters again so no test leaves the
 * listener on the shared manager.
 */
package com.qihoo.explorer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.qihoo.explorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A task's life in the TaskManager: its messages reach the registered listeners in order. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    private final TaskListener listener = new TaskListener() {
        @Override
        public String getName() {
            return "TaskManagerTest";
        }

        @Override
        public void onMessage(Message msg) {
            // A copy is queued so the test reads the fields as delivered even if the original
            // Message is recycled once onMessage returns.
            received.add(Message.obtain(msg));
        }
    };

    @After
    public void unregister() {
        TaskManager.getInstance().unregisterListener("TaskManagerTest");
    }

    private List<Message> messagesUntilNoTaskLeft() throws InterruptedException {
        List<Message> messages = new ArrayList<Message>();
        // Each poll waits up to 10 s; a silence that long ends the loop and fails with the count
        // collected so far, while the 21081 message itself is kept as the last element of the
        // returned list.
        for (Message m; (m = received.poll(10, TimeUnit.SECONDS)) != null;) {
            messages.add(m);
            if (m.what == 21081) {
                return messages;
            }
        }
        throw new AssertionError("no 21081 after " + messages.size() + " messages");
    }

    @Test
    public void renameTaskReportsItsResultThenFinishesAndLeavesNoTask() throws Exception {
        File old = tmp.newFile("old.txt");
        File renamed = new File(tmp.getRoot(), "new.txt");
        TaskManager.getInstance().registerListener(listener);

        // The new path is passed first and the existing one second; the returned id is later
        // matched against the first message's arg2.
        int id = TaskManager.getInstance().addTask(new FileRenameTask(renamed.getPath(), old.getPath()));

        List<Message> messages = messagesUntilNoTaskLeft();
        assertEquals(3, messages.size());
        assertEquals(20501, messages.get(0).what);
        assertEquals(id, messages.get(0).arg2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rename_suc), messages.get(0).obj);
        assertEquals(20092, messages.get(1).what);
        assertTrue(renamed.exists());
        assertFalse(old.exists());
        assertTrue(TaskManager.getInstance().getRunningTasks().isEmpty());
    }

    @Test
    public void aFailedRenameSaysSoAndAnUnregisteredListenerHearsNothing() throws Exception {
        TaskManager.getInstance().registerListener(listener);
        File missing = new File(tmp.getRoot(), "missing.txt");
        TaskManager.getInstance().addTask(new FileRenameTask(new File(tmp.getRoot(), "x.txt").getPath(), missing.getPath()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_rename_name_fail),
                messagesUntilNoTaskLeft().get(0).obj);

        TaskManager.getInstance().unregisterListener("TaskManagerTest");
        TaskManager.getInstance().addTask(new FileRenameTask(new File(tmp.getRoot(), "y.txt").getPath(), missing.getPath()));
        // One second of silence is taken as proof that the unregistered listener received nothing.
        assertEquals(null, received.poll(1, TimeUnit.SECONDS));
    }
}
