/*
 * Feeds an expandable list with two groups of CategoryType entries. Group 0 holds the types whose
 * key CategoryGuideAdapter does not report as assigned, and group 1 holds the types of the
 * functions CategoryGuideAdapter currently lists. Both lists are built once in the constructor and
 * kept in the public childList, which FunctionManagerActivity edits directly when an item moves
 * before calling notifyDataSetChanged. Each child row carries its CategoryType in a
 * FunctionViewHolder tag, and this is how a click finds the entry to move.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.model.FuncModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FunctionListAdapter extends BaseExpandableListAdapter {
    private static final int TYPE_ADDED = 1;
    private static final int TYPE_UNADDED = 0;
    final FunctionManagerActivity activity;
    private LayoutInflater inflater;
    private List<String> groupTitles = new ArrayList();
    public List<List<CategoryType>> childList = new ArrayList(2);

    public FunctionListAdapter(FunctionManagerActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        // Titles are added in the same order as the child lists, so title index 0 names the
        // unadded list and index 1 names the added one.
        this.groupTitles.add(context.getString(R.string.func_unadd));
        this.groupTitles.add(context.getString(R.string.func_added));
        List<CategoryType> addedList = new ArrayList();
        Iterator it = com.qihoo.explorer.adapter.CategoryGuideAdapter.getFunctions().iterator();
        while (it.hasNext()) {
            FuncModel func = (FuncModel) it.next();
            // Null entries from getFunctions are skipped, so the added list can be shorter than
            // that collection.
            if (func != null) {
                addedList.add(func.getFunctionName());
            }
        }
        List<CategoryType> unaddedList = new ArrayList();
        CategoryType[] values = CategoryType.values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            CategoryType type = values[i];
            // The key is the enum constant's string form, which is the same key getChildView uses
            // to read the type's stored preference.
            if (com.qihoo.explorer.adapter.CategoryGuideAdapter.isKeyAssigned(String.valueOf(type))) {
                i++;
            } else {
                unaddedList.add(type);
                i++;
            }
        }
        this.childList.add(0, unaddedList);
        this.childList.add(1, addedList);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // While childList is empty this returns Integer 0 rather than a CategoryType.
        if (this.childList.size() > 0) {
            return this.childList.get(groupPosition).get(childPosition);
        }
        return Integer.valueOf(TYPE_UNADDED);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FunctionViewHolder viewHolder;
        // Rows are recycled. A new row inflates func_item and stores its views in a
        // FunctionViewHolder tag, and a reused row reads that tag back.
        if (convertView == null) {
            viewHolder = new FunctionViewHolder(this.activity);
            convertView = this.inflater.inflate(R.layout.func_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.func_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.func_name);
            viewHolder.opIcon = (ImageView) convertView.findViewById(R.id.op_func_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FunctionViewHolder) convertView.getTag();
        }
        CategoryType type = (CategoryType) getChild(groupPosition, childPosition);
        // The preference stored under the type's name, or "-1" when absent, is parsed as an int
        // and passed with the type to createFuncModel. A stored value that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        FuncModel model = com.qihoo.explorer.util.FeichuanLauncher.createFuncModel(type, Integer.valueOf(CommonConfigPrefs.getInstance().getString(String.valueOf(type), "-1")).intValue());
        viewHolder.icon.setImageResource(model.getIcon());
        viewHolder.name.setText(model.getDisplayName());
        // Group 0 rows show the add icon and group 1 rows show the remove icon, matching the
        // direction onChildClick moves them.
        viewHolder.opIcon.setImageResource(groupPosition == 0 ? R.drawable.func_list_add : R.drawable.func_remove);
        // onChildClick reads this type from the tag to know which entry to move.
        viewHolder.type = type;
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        if (this.childList.size() > 0) {
            return this.childList.get(groupPosition).size();
        }
        return TYPE_UNADDED;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = this.inflater.inflate(R.layout.parent_item, null);
        ((TextView) view.findViewById(R.id.parent_txt)).setText((CharSequence) this.groupTitles.get(groupPosition));
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are plain group or child positions, which shift as entries move between groups, so
        // stable ids are not claimed.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
