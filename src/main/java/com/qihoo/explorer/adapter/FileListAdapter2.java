/*
 * Base adapter bound to the MainActivity, with helpers for the category fragment's title text and
 * for re-marking items whose paths are in BrowseBaseFragment.selectedPaths. Its own getCount,
 * getItem, getItemId and getView return zero or null, so subclasses supply the data.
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
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.view.SearchState;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter2 extends BaseAdapter {
    public MainActivity activity = null;
    public boolean selectionMode = false;

    public FileListAdapter2(Context mContext) {
        super();
        // The context must be a MainActivity, or the cast throws ClassCastException.
        if (activity == null) {
            activity = (MainActivity) mContext;
        }
    }

    protected final void hideEmptyHint() {
        // This acts only when the category scan has finished, the fragment, title view and path
        // layout all exist, and no search is running; it then hands the title view to
        // StringUtil.setRandomSymbolText.
        if (BrowseCategoryFragment.scanFinished) {
            if (activity.categoryFragment != null && activity.categoryFragment.titleView != null) {
                if (activity.categoryFragment.pathLayout != null
                        && activity.categoryFragment.pathLayout.getSearchState() != SearchState.Searching) {
                    StringUtil.setRandomSymbolText(activity.categoryFragment.titleView);
                }
            }
        }
    }

    public final void updateEmptyText(String strFilter) {
        // This acts only when the list is empty: a null or empty filter clears the title text, and
        // any other filter shows the no-result string. In both cases the title padding is
        // recomputed afterwards.
        if (getCount() <= 0) {
            if (activity.categoryFragment != null) {
                TextView emptyView = activity.categoryFragment.titleView;
                if (emptyView != null) {
                    if (TextUtils.isEmpty(strFilter)) {
                        emptyView.setText("");
                    } else {
                        emptyView.setText(R.string.search_no_result);
                    }

                    activity.categoryFragment.updateTitlePadding();
                }
            }
        }
    }

    public final void restoreFileSelection(List<FileItem> itemList) {
        if (BrowseCategoryFragment.isSelecting()) {
            // This runs only while selecting, not in select-and-paste mode, and with at least one
            // stored path; no item is ever deselected here.
            if (!BrowseCategoryFragment.isSelectingAndPasting() && !BrowseBaseFragment.selectedPaths.isEmpty()) {
                for (String str : BrowseBaseFragment.selectedPaths) {
                    for (FileItem item : itemList) {
                        // For each stored path only the first item with that absolute path is
                        // marked before the inner loop breaks, so 3 paths over 100 items take at
                        // most 300 comparisons.
                        if (item.getFile().getAbsolutePath().equals(str)) {
                            item.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    public final void restoreInfoSelection(ArrayList<FileInfo> infoList) {
        if (BrowseCategoryFragment.isSelecting()) {
            // The same rules as restoreFileSelection apply, but the match uses
            // FileInfo.getAbsolutePath directly rather than going through a File.
            if (!BrowseCategoryFragment.isSelectingAndPasting() && !BrowseBaseFragment.selectedPaths.isEmpty()) {
                for (String str : BrowseBaseFragment.selectedPaths) {
                    for (FileInfo info : infoList) {
                        if (info.getAbsolutePath().equals(str)) {
                            info.setSelected(true);
                            break;
                        }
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
