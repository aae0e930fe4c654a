package com.qihoo.explorer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.cache.HistoryDbHelper;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.fragment.BrowseBaseFragment;

import java.io.File;

import com.qihoo.explorer.config.AppConstants;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * The card as the app sees it: AppConstants.ROOT_PATH is fixed at its first use in this JVM,
     * while the host gives each test a fresh emulated storage; mount both.
     */
    static File storage() {
        File root = new File(AppConstants.ROOT_PATH);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 2097152, 1048576, 1048576);
        return root;
    }

    /** Taps the category grid's slot of the given type and returns the intent it starts. */
    static Intent tapSlot(MainActivity main, CategoryType type) {
        GridView grid = main.categoryFragment.categoryGridView;
        for (int i = 0; i < CategoryGuideAdapter.getFunctions().size(); i++) {
            if (CategoryGuideAdapter.getFunctions().get(i).getFunctionName() == type) {
                View row = grid.getAdapter().getView(i, null, grid);
                grid.performItemClick(row, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no slot " + type);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void openingAFileAddsAHistoryRowAndEmptyingClearsIt() throws Exception {
        HistoryDbHelper.clearAll();
        File root = storage();
        MainActivity main = AppHost.start();
        File note = new File(root, "notes/todo.txt");
        note.getParentFile().mkdirs();
        assertTrue(note.createNewFile());
        BrowseBaseFragment.openFile(main, note);

        Intent next = tapSlot(main, CategoryType.HISTORY);
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, next).setup();
        final HistoryActivity history = screen.get();
        assertEquals(1, history.adapter.getCount());
        ViewHolder row = (ViewHolder) history.adapter.getView(0, null, history.fileList).getTag();
        assertEquals(note.getAbsolutePath(), row.path);

        history.findViewById(R.id.right_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_btn).performClick();
        waitFor(() -> history.adapter.getCount() == 0);
        assertEquals(0, history.adapter.getCount());
        assertEquals(history.getString(R.string.history_empty_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, history.emptyLayout.getVisibility());
        screen.destroy();
    }
}
