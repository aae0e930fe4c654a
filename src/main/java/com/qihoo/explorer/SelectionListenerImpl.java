/*
 * Connects SelectionManager's events to the main activity's action mode. Entering selection starts
 * an action mode whose callback stores the menu here, and exiting finishes it. Select all ends
 * paste mode on the current page's fragment and shows item 1 in place of item 0. The show methods
 * swap the same two items and do nothing before the menu exists.
 */
package com.qihoo.explorer;

import android.util.Log;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.qihoo.explorer.fragment.BrowseBaseFragment;

public final class SelectionListenerImpl implements SelectionCallback {
    MainActivity mainActivity;
    ActionMode actionMode;
    Menu menu;
    private static final String TAG = "SelectionListenerImpl";

	public SelectionListenerImpl(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public final void onSelectionChange() {
		Log.i("SelectionListenerImpl", "onSelectionChange");
	}

	@Override
	public final void onSelectionModeChange(final int mode) {
		Log.i("SelectionListenerImpl", "onSelectionModeChange mode="+mode);
		
		if(mode == SelectionManager.MODE_ENTER){
			/**
			 * 刚进入选择模式，
			 * 显示actionbar
			 */
			actionMode = mainActivity.startActionMode(new ActionModeCallback(this));
		}
		// Exit and select all act only after an action mode has been started; before that they are
		// ignored.
		if(actionMode != null && mode == SelectionManager.MODE_EXIT){
			actionMode.finish();
		}
		
		if(actionMode != null && mode == SelectionManager.MODE_SELECT_ALL){
			BrowseBaseFragment f = (BrowseBaseFragment) mainActivity.getFragments().get(mainActivity.viewPager.getCurrentItem());
			f.onPasteModeEnd();
			
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}
	}
	
	public final void setActionTitle(String string) {
		if(actionMode != null){
			actionMode.setTitle(string);
		}
	}
	
	public final boolean isSelectAllVisible() {
		// Needs the action mode to have been created, since menu is set only in
		// onCreateActionMode.
		return menu.getItem(0).isVisible();
	}

	public final void showSelectNone() {
		if(menu != null){
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}
	}

	public final void showSelectAll() {
		if(menu != null){
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		}
	}
}
