/*
 * Drives the history feature end to end: a text file and an image are opened through the browse
 * fragment's static helpers, the history slot is tapped on the main screen, and the history screen
 * built from the returned intent must list one row per opened path. The list is then emptied
 * through its confirm dialog. The history database is cleared first, so the two-row count depends
 * only on the two opens made here.
 */
package com.qihoo.explorer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.cache.HistoryDbHelper;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.fragment.BrowseBaseFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    @Test
    public void openingAFileAddsAHistoryRowAndEmptyingClearsIt() throws Exception {
        HistoryDbHelper.clearAll();
        File root = AppHost.card();
        MainActivity main = AppHost.start();
        File note = new File(root, "notes/todo.txt");
        note.getParentFile().mkdirs();
        assertTrue(note.createNewFile());
        // Opening the text file is the first of the two history entries the count below expects.
        BrowseBaseFragment.openFile(main, note);
        // An image opened from a list is kept too.
        File pic = new File(root, "notes/p.jpg");
        assertTrue(pic.createNewFile());
        BrowseBaseFragment.openImage(main, pic.getAbsolutePath());

        Intent next = AppHost.tapSlot(main, CategoryType.HISTORY);
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, next).setup();
        final HistoryActivity history = screen.get();
        assertEquals(2, history.adapter.getCount());
        // Passing null as the recycled view makes the adapter inflate a fresh row, whose tag
        // carries the holder with that row's path.
        ViewHolder row = (ViewHolder) history.adapter.getView(0, null, history.fileList).getTag();
        ViewHolder row2 = (ViewHolder) history.adapter.getView(1, null, history.fileList).getTag();
        // The paths are compared as sets, so the test pins which files are listed but not their
        // order.
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(note.getAbsolutePath(), pic.getAbsolutePath())),
                new java.util.HashSet<String>(java.util.Arrays.asList(row.path, row2.path)));

        history.findViewById(R.id.right_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_btn).performClick();
        // Emptying finishes asynchronously, so the count is polled before the toast and the empty
        // layout are checked.
        AppHost.await(() -> history.adapter.getCount() == 0);
        assertEquals(0, history.adapter.getCount());
        assertEquals(history.getString(R.string.history_empty_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, history.emptyLayout.getVisibility());
        screen.destroy();
    }
}
