/*
 * Walks from MainActivity's settings menu item to SettingActivity and then to
 * FunctionManagerActivity. There it checks that tapping a function in the two-group expandable
 * list moves it between group 0 ("not added") and group 1 (on the home grid). The removed
 * function's slot value in CommonConfigPrefs is read first. The test checks that findFreeSlot
 * reports that slot once the function is removed, that re-adding stores the same value, and that
 * afterwards findFreeSlot returns -1.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.CategoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CleanFunctionManagerTest {
    /**
     * Flat positions count the group headers. With group 0 empty, row 0 is its header, row 1 is
     * group 1's header and row 2 is group 1's first child. Once one function has moved, row 1 is
     * that function under group 0.
     */
    private static void tap(ExpandableListView list, int flatPosition) {
        list.measure(0, 0);
        // Measuring and laying out the list at 480 by 5000 creates child views for the rows.
        // Before layout, getChildAt would return null.
        list.layout(0, 0, 480, 5000);
        // The flat position serves as both the position and the id of the click.
        list.performItemClick(list.getChildAt(flatPosition), flatPosition, flatPosition);
    }

    @Test
    public void settingsFunctionManagerMovesFunctionsBetweenTheLists() {
        // Clearing both singletons before running the application's onCreate again makes them load
        // afresh. That way the counts below do not depend on earlier tests in the same JVM.
        CommonPreferences.instance = null;
        com.qihoo.explorer.constants.CommonConfigPrefs.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = AppHost.start();
        // A menu item carrying R.id.action_setting goes straight to onOptionsItemSelected. The
        // intent this starts is then used to build SettingActivity.
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_setting, 0, 0, ""));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.setting_function_manager_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FunctionManagerActivity.class.getName(), intent.getComponent().getClassName());
        FunctionManagerActivity manager = Robolectric.buildActivity(FunctionManagerActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.function_manager_list);
        FunctionListAdapter adapter = (FunctionListAdapter) list.getExpandableListAdapter();
        // The first run's home grid holds all nine functions: the "not added" list is empty.
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(9, adapter.getChildrenCount(1));

        // Tapping an added one (row 2: under both group headers) removes it from the home grid.
        CategoryType removed = adapter.childList.get(1).get(0);
        // Read before the tap, because removing the function releases this slot. "-1" is returned
        // only if no value is stored.
        String slot = com.qihoo.explorer.constants.CommonConfigPrefs.getInstance().getString(String.valueOf(removed), "-1");
        tap(list, 2);
        assertFalse(CategoryGuideAdapter.isKeyAssigned(String.valueOf(removed)));
        assertEquals(java.util.Arrays.asList(removed), adapter.childList.get(0));
        assertEquals(8, adapter.getChildrenCount(1));
        // The stored value is a string, so it is parsed before comparing it with findFreeSlot's
        // int result.
        assertEquals(Integer.parseInt(slot), CategoryGuideAdapter.findFreeSlot());

        // Tapping it in the "not added" list puts it back into the freed slot.
        tap(list, 1);
        assertTrue(CategoryGuideAdapter.isKeyAssigned(String.valueOf(removed)));
        assertEquals(slot, com.qihoo.explorer.constants.CommonConfigPrefs.getInstance().getString(String.valueOf(removed), "-1"));
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(9, adapter.getChildrenCount(1));
        // All nine functions are placed again, so findFreeSlot returns -1.
        assertEquals(-1, CategoryGuideAdapter.findFreeSlot());
    }
}
