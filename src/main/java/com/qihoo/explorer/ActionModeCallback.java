/*
 * Drives the contextual action bar used while items are selected. Creating the mode inflates the
 * select menu, stores it on the shared SelectionListenerImpl so that class can later swap its two
 * items, and hides item 1 at first. Item clicks forward select-all or select-none to the main
 * activity's transfer controller. Destroying the mode makes the current pager fragment leave
 * selection unless a paste is in progress.
 */
package com.qihoo.explorer;

import android.util.Log;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;

final class ActionModeCallback implements ActionMode.Callback {
    final SelectionListenerImpl listener;

    ActionModeCallback(SelectionListenerImpl listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
    	// Returning false tells the action mode that the menu was not changed here.
    	return false;
    }

	@Override
	public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		if(menuItem.getItemId() == R.id.action_select_all){
			//全选
			listener.mainActivity.getTransferController().selectAll();
		}
		if(menuItem.getItemId() == R.id.action_select_none){
			//全不选
			listener.mainActivity.getTransferController().clearSelection();
		}
		
		// Always true, so every item click counts as handled, including ids other than the two
		// checked above.
		return true;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		listener.mainActivity.getSupportMenuInflater().inflate(R.menu.select, menu);
		listener.menu = menu;
		// 默认是全不选状态，显示全选按钮
		listener.menu.getItem(1).setVisible(false);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode actionMode) {
		Log.i("SelectionListenerImpl", "onDestroyActionMode");
		// Acts on the fragment of the current pager page. A category fragment cancels its edit mode
		// (cancelEdit), and other fragments leave select mode.
		BrowseBaseFragment f = (BrowseBaseFragment) listener.mainActivity.getFragments().get(listener.mainActivity.viewPager.getCurrentItem());
		if(BrowseBaseFragment.isSelecting() && !BrowseBaseFragment.isPasting()){
			if(f instanceof BrowseCategoryFragment){
				((BrowseCategoryFragment)f).cancelEdit();
			}else{
				f.exitSelectMode();
			}
		}
	}
}
