/*
 * Checks the recycle bin against the delete task that feeds it: files removed by a queued
 * FileDeleteTask must appear as rows on the bin screen reached from the main screen's recycle-bin
 * slot, and the bin's toolbar actions then act on them. Restore writes the file back under a fresh
 * name when the old one is taken, and adds it to the document category index. Deleting one
 * selected row and then emptying the bin removes the files for good. Each test waits on the file
 * system and on the task manager's running list before opening the bin, so the bin reads a
 * finished deletion.
 */
package com.qihoo.explorer.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import com.qihoo.explorer.config.AppConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecycleJobsTest {
    @Test
    public void deletedFileIsListedInTheBinAndRestoreMovesItBack() throws Exception {
        File root = AppHost.card();
        MainActivity main = AppHost.start();
        // The start-up load and scan empty and refill the category index: they come first.
        AppHost.awaitScan();
        final File doc = new File(root, "work/plan.txt");
        doc.getParentFile().mkdirs();
        // The file holds the four bytes of "plan", so the length check after the restore shows the
        // content came back and not an empty file.
        FileOutputStream out = new FileOutputStream(doc);
        out.write("plan".getBytes());
        out.close();

        // The Dir tab's delete confirm queues this task.
        TaskManager.getInstance().addTask(new FileDeleteTask(Arrays.asList(doc.getAbsolutePath())));
        // Waiting also for the running-task list to empty means the bin is opened only after the
        // task has ended, not just once the file is gone.
        AppHost.await(() -> !doc.exists() && TaskManager.getInstance().getRunningTasks().isEmpty());
        assertFalse(doc.exists());

        Intent next = AppHost.tapSlot(main, CategoryType.RECYCLE_BIN);
        assertEquals(RecycleManagerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RecycleManagerActivity> screen = Robolectric.buildActivity(RecycleManagerActivity.class, next).setup();
        final RecycleManagerActivity bin = screen.get();
        assertEquals(1, bin.listView.getAdapter().getCount());
        View row = bin.listView.getAdapter().getView(0, null, bin.listView);
        assertEquals("plan.txt", ((TextView) row.findViewById(R.id.file_name)).getText().toString());

        // The name is taken meanwhile: the restore writes plan(1).txt and indexes that name.
        assertTrue(doc.createNewFile());
        final File back = new File(root, "work/plan(1).txt");
        // Clicking the row selects it, which is what brings up the bottom toolbar checked next.
        bin.listView.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, bin.bottomToolbar.getVisibility());
        bin.findViewById(R.id.toolbar_item_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // Both the restored file and the emptied list are awaited, since the restore runs in the
        // background and the bin updates afterwards.
        AppHost.await(() -> back.exists() && bin.listView.getAdapter().getCount() == 0);

        assertEquals(4, back.length());
        // The document category index must hold the restored path under its new name, e.g.
        // work/plan(1).txt rather than work/plan.txt.
        assertTrue(com.qihoo.explorer.fragment.BrowseCategoryFragment.categoryInfoMap
                .get(com.qihoo.explorer.util.FileCategory2.DOCUMENT).findFileItemsByPath(back.getPath()));
        assertEquals(0, bin.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, bin.emptyLayout.getVisibility());
        screen.destroy();
    }

    @Test
    public void deleteForGoodRemovesTheSelectedItemAndEmptyRemovesTheRest() throws Exception {
        File root = AppHost.card();
        MainActivity main = AppHost.start();
        final File a = new File(root, "old/a.txt");
        final File b = new File(root, "old/b.txt");
        a.getParentFile().mkdirs();
        assertTrue(a.createNewFile() && b.createNewFile());
        // One task deletes both files, so the bin starts with two rows.
        TaskManager.getInstance().addTask(new FileDeleteTask(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())));
        AppHost.await(() -> !a.exists() && !b.exists() && TaskManager.getInstance().getRunningTasks().isEmpty());

        ActivityController<RecycleManagerActivity> screen =
                Robolectric.buildActivity(RecycleManagerActivity.class, AppHost.tapSlot(main, CategoryType.RECYCLE_BIN)).setup();
        final RecycleManagerActivity bin = screen.get();
        assertEquals(2, bin.listView.getAdapter().getCount());
        View row = bin.listView.getAdapter().getView(0, null, bin.listView);
        String first = ((TextView) row.findViewById(R.id.file_name)).getText().toString();
        bin.listView.performItemClick(row, 0, 0);
        bin.findViewById(R.id.toolbar_item_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // Only the selected row goes: one of the two remains, and its name must differ from the
        // deleted one's.
        AppHost.await(() -> bin.listView.getAdapter().getCount() == 1);
        assertEquals(1, bin.listView.getAdapter().getCount());
        View left = bin.listView.getAdapter().getView(0, null, bin.listView);
        assertTrue(!first.equals(((TextView) left.findViewById(R.id.file_name)).getText().toString()));
        assertFalse(new File(root, "old/" + first).exists());

        bin.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        AppHost.await(() -> bin.listView.getAdapter().getCount() == 0);
        assertEquals(0, bin.listView.getAdapter().getCount());
        assertFalse(a.exists() || b.exists());
        // Only the bin's .nomedia marker is left.
        String[] binFiles = new File(root, AppConstants.RECYCLE_BIN_PATH).list();
        // The bin folder may be missing, empty, or hold just the .nomedia marker; any of the three
        // counts as emptied.
        assertTrue(binFiles == null || Arrays.asList(binFiles).equals(Arrays.asList(".nomedia")) || binFiles.length == 0);
        screen.destroy();
    }
}
