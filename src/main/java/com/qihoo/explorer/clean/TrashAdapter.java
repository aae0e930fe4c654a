/*
 * Backs an expandable list in which each group is an SDK TrashClearCategory and its children are
 * that category's trashInfoList entries. Rows are reused through convertView and bound again on
 * every call. The checkboxes write the selection straight into the SDK objects before telling the
 * listener, so the isSelected flags on the categories and items are the only record of what the
 * user picked.
 */
package com.qihoo.explorer.clean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The found trash: one group per category with its size and selection box, its items below.
 * Changing a box or tapping an item is told to the listener.
 */
final class TrashAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate the row layouts and to look up the category label strings.
     */
    private final Context context;
    private List<TrashClearCategory> categories;
    /**
     * May stay null, so every callback checks it before use.
     */
    private TrashClearListener listener;

    TrashAdapter(Context context, List<TrashClearCategory> categories) {
        this.context = context;
        // A null list is swapped for an empty one, so the count and lookup methods never need a
        // null check.
        this.categories = categories != null ? categories : new ArrayList<TrashClearCategory>();
    }

    void setData(List<TrashClearCategory> categories) {
        this.categories = categories != null ? categories : new ArrayList<TrashClearCategory>();
        // Makes the list ask again for counts and views, so rows already on screen show the new
        // categories.
        notifyDataSetChanged();
    }

    void setListener(TrashClearListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categories.get(groupPosition).trashInfoList.size();
    }

    @Override
    public TrashClearCategory getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public TrashInfo getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).trashInfoList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, so hasStableIds returns false. After setData the same id may
        // name a different row.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.clear_trash_group_item, null);
        }
        // convertView may be a row that last showed another category, so the texts, box state and
        // click listener are all set again.
        final TrashClearCategory category = categories.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(categoryName(category.id));
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(category.size));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
        checkBox.setChecked(category.isSelected);
        // A click listener is used instead of a checked-change listener, so the setChecked above
        // never reports a change. Only a tap by the user does.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state. For example, tapping a checked box stores false.
                category.isSelected = checkBox.isChecked();
                if (listener != null) {
                    listener.onCategoryChanged(category);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.clear_trash_child_item, null);
        }
        // The name falls back to the item's path when desc is null.
        final TrashInfo trashInfo = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(trashInfo.desc != null ? trashInfo.desc : trashInfo.path);
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(trashInfo.size));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
        checkBox.setChecked(trashInfo.isSelected);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trashInfo.isSelected = checkBox.isChecked();
                if (listener != null) {
                    listener.onTrashInfoChanged(trashInfo);
                }
            }
        });
        // A tap on the row itself reports the item, which is separate from a change to its box.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrashInfoClicked(trashInfo);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The category ids of the SDK's grouping: 32 caches, 33 uninstalled residue, 34 APK files,
     * 35 video caches, 36 system trash (temp and log files, thumbnails, empty folders).
     */
    private String categoryName(int id) {
        switch (id) {
        case 32:
            return context.getString(R.string.clear_sdk_category_cache);
        case 33:
            return context.getString(R.string.clear_sdk_category_uninstalled);
        case 34:
            return context.getString(R.string.clear_sdk_category_apk);
        case 35:
            return context.getString(R.string.clear_sdk_category_video);
        case 36:
            return context.getString(R.string.clear_sdk_category_system);
        // Any id outside 32 to 36 gets the generic label. For example, an id of 40 shows the
        // other-category string.
        default:
            return context.getString(R.string.clear_sdk_category_other);
        }
    }
}
