/*
 * Base list adapter tied to a MainActivity that offers shared helpers. It hides or sets the
 * category fragment's title for the empty and search-empty states. It also re-marks items as
 * selected from the shared selectedPaths list while the category browser is in select mode but not
 * in paste mode. Its own adapter methods report no rows and no views.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.ViewUtils;
import com.qihoo.explorer.view.SearchState;

import java.util.ArrayList;
import java.util.Iterator;

public class BrowseAdapter extends BaseAdapter {
    public MainActivity activity = null;
    public boolean selectionMode = false;

    /**
     * The context must be a MainActivity, or the cast throws.
     */
    public BrowseAdapter(Context context) {
        if (this.activity == null) {
            this.activity = (MainActivity) context;
        }
    }

    /**
     * Hides the title only once loading has finished, the fragment, its title and its path layout
     * all exist, and the path layout is not Searching.
     */
    protected final void updateEmptyView() {
        if (BrowseCategoryFragment.loadFinished && !(this.activity.categoryFragment == null || this.activity.categoryFragment.titleView == null || this.activity.categoryFragment.pathLayout == null || this.activity.categoryFragment.pathLayout.getState() == SearchState.Searching)) {
            ViewUtils.hide(this.activity.categoryFragment.titleView);
        }
    }

    public final void showSearchEmpty(String keywords) {
        TextView noView;
        // Acts only when getCount is 0 or less; this class's own getCount always returns 0.
        if (getCount() <= 0 && this.activity.categoryFragment != null && (noView = this.activity.categoryFragment.titleView) != null) {
            // Empty or null keywords clear the title, and otherwise it shows the no-result text;
            // the padding is refreshed either way.
            if (TextUtils.isEmpty(keywords)) {
                noView.setText("");
            } else {
                noView.setText(R.string.search_no_result);
            }
            this.activity.categoryFragment.updateTitleLayoutPadding();
        }
    }

    /**
     * Sets the flag on the first item whose file path matches each stored path; it never clears
     * flags, and it does nothing in paste mode or with no stored paths.
     */
    public final void restoreFileItemSelection(ArrayList<FileItem> itemList) {
        if (BrowseCategoryFragment.isSelectModeActive() && !BrowseCategoryFragment.isPasteModeActive() && !BrowseBaseFragment.selectedPaths.isEmpty()) {
            Iterator<String> pathIterator = BrowseBaseFragment.selectedPaths.iterator();
            while (pathIterator.hasNext()) {
                String path = pathIterator.next();
                Iterator<FileItem> itemIterator = itemList.iterator();
                while (itemIterator.hasNext()) {
                    FileItem item = itemIterator.next();
                    if (item.getFile().getAbsolutePath().equals(path)) {
                        item.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the same matching as restoreFileItemSelection, but compares FileInfo absolute paths.
     */
    public final void restoreFileInfoSelection(ArrayList<FileInfo> itemList) {
        if (BrowseCategoryFragment.isSelectModeActive() && !BrowseCategoryFragment.isPasteModeActive() && !BrowseBaseFragment.selectedPaths.isEmpty()) {
            Iterator<String> pathIterator = BrowseBaseFragment.selectedPaths.iterator();
            while (pathIterator.hasNext()) {
                String path = pathIterator.next();
                Iterator<FileInfo> itemIterator = itemList.iterator();
                while (itemIterator.hasNext()) {
                    FileInfo info = itemIterator.next();
                    if (info.getAbsolutePath().equals(path)) {
                        info.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
