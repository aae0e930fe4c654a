/*
 * Opens SearchActivity from the main screen's sliding-menu search entry and drives it with the
 * search helper. The helper types a keyword, taps search and polls the searching flag while idling
 * the main looper. The tests check that " report " finds files in different folders regardless of
 * case. They also check the details dialog's jump to the folder, that an all-space keyword is
 * refused with a toast, and the empty state when nothing matches.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Asserts that the started intent targets SearchActivity before building the activity from it.
     */
    private static SearchActivity openSearch() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.sliding_menu_search_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    /** Types the keyword, taps search and waits until the search state ends (10 s at most). */
    private static void search(SearchActivity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.keyword)).setText(keyword);
        search.findViewById(R.id.btn_search).performClick();
        // Deadline of 10,000 ms. If it passes, the loop simply stops, and the test's own
        // assertions decide the result.
        long end = System.currentTimeMillis() + 10000;
        // A blank keyword starts no search, so it counts as started from the outset. For "   ",
        // trim() gives "", so started is true and the loop ends once searching reads false.
        boolean started = keyword.trim().isEmpty();
        do {
            Thread.sleep(50);
            // The worker sets the flag before it posts anything; only the main looper clears it.
            started |= search.searching;
            ShadowLooper.idleMainLooper();
        } while ((!started || search.searching) && System.currentTimeMillis() < end);
        // A final idle runs whatever the worker posted after the flag was cleared.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchFindsMatchingFilesInDifferentFolders() throws Exception {
        File root = AppHost.card();
        new File(root, "docs/deep").mkdirs();
        new File(root, "music").mkdirs();
        File a = new File(root, "docs/deep/Report-2014.txt");
        File b = new File(root, "music/my_report.mp3");
        // other.txt does not match, so exactly two of the three new files should be found.
        assertTrue(a.createNewFile() && b.createNewFile() && new File(root, "docs/other.txt").createNewFile());

        SearchActivity search = openSearch();
        search(search, " report ");

        // Absolute paths are collected into a set, so the check does not depend on the order in
        // which the files were found.
        Set<String> found = new HashSet<String>();
        for (File f : search.matchedFiles) {
            found.add(f.getAbsolutePath());
        }
        assertEquals(2, found.size());
        assertTrue(found.contains(a.getAbsolutePath()) && found.contains(b.getAbsolutePath()));
        assertEquals(2, search.resultList.getAdapter().getCount());

        // Long-press shows the details; "go to folder" hands the folder to the Dir tab and closes.
        int pos = search.matchedFiles.indexOf(a);
        search.resultList.getOnItemLongClickListener().onItemLongClick(search.resultList,
                search.resultList.getAdapter().getView(pos, null, search.resultList), pos, pos);
        android.app.Dialog details = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Report-2014.txt", ((android.widget.TextView) details.findViewById(R.id.file_name)).getText().toString());
        // The jump sets MainActivity's current tab to Dir and its pending path to a path under the
        // file's folder, then finishes the search screen.
        details.findViewById(R.id.dialog_jump_btn).performClick();
        assertEquals(NavigationMode.Dir, MainActivity.currentTab);
        assertTrue(MainActivity.pendingPath.startsWith(a.getParent()));
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyKeywordStartsNoSearchAndAsksForOne() throws Exception {
        SearchActivity search = openSearch();
        search(search, "   ");
        assertEquals(search.getString(R.string.pls_avaliable_keyword), ShadowToast.getTextOfLatestToast());
        // The refused keyword leaves matchedFiles empty.
        assertEquals(0, search.matchedFiles.size());
    }

    @Test
    public void noMatchShowsTheEmptyState() throws Exception {
        SearchActivity search = openSearch();
        search(search, "nothing-is-named-so");
        // A search that finishes with no match shows emptyLayout.
        assertEquals(android.view.View.VISIBLE, search.emptyLayout.getVisibility());
    }
}
