/*
 * Supplies the cells of FuncManageDialog's grid. The constructor builds the category list once.
 * getView then inflates or reuses a func_grid_item view and fills its icon and label from a
 * FuncModel made for that category. It leaves the category in the view's tag holder, which is how
 * FuncManageDialog.onItemClick learns what was tapped.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.model.FuncModel;
import com.qihoo.explorer.util.FeichuanLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists CategoryType values in declaration order, skipping those whose name CategoryGuideAdapter
 * reports as already assigned.
 */
final class FuncGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CategoryType> funcs;

    private List<CategoryType> getFuncs() {
        return funcs;
    }

    /**
     * Null or empty input is ignored and keeps the current list, so the list can be replaced but
     * never emptied this way.
     */
    private void setFuncs(List<CategoryType> funcs) {
        if (null != funcs && !funcs.isEmpty()) {
            this.funcs.clear();
            this.funcs.addAll(funcs);
        }
    }

    final FuncManageDialog dialog;

    public FuncGridAdapter(FuncManageDialog dialog, Context context) {
        super();
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);

        funcs = new ArrayList<CategoryType>();
        for (CategoryType category : CategoryType.values()) {
            // Each CategoryType value is checked by its String.valueOf form, and only unassigned
            // ones become grid cells.
            if (!CategoryGuideAdapter.isKeyAssigned(String.valueOf(category))) {
                funcs.add(category);
            }
        }
    }

    @Override
    public int getCount() {
        return null == funcs ? 0 : funcs.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (null != funcs && position >= 0 && position < funcs.size()) {
            return funcs.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuncViewHolder holder = new FuncViewHolder(dialog);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.func_grid_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.func_icon);
            holder.name = (TextView) convertView.findViewById(R.id.func_name);
            // The holder rides on the view's tag so recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (FuncViewHolder) convertView.getTag();
        }

        CategoryType category = (CategoryType) getItem(position);
        FuncModel model = FeichuanLauncher.createFuncModel(category, -1);
        holder.icon.setImageResource(model.getIcon());
        holder.name.setText(model.getDisplayName());
        // Read back by FuncManageDialog.onItemClick through the view's tag.
        holder.func = category;

        return convertView;
    }
}
