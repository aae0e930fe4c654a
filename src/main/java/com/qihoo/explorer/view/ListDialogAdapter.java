/*
 * Row adapter for ListDialog. setItems copies the names and optional icon ids into reused lists.
 * getView inflates or reuses a list_dialog_item row and shows the name text. It shows the icon at
 * the same position, or hides the icon view when no icons were ever set.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ListDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<String> items = null;

    private List<Integer> icons = null;

    /**
     * Both lists are created on first use and refilled in place afterwards; a null icons argument
     * leaves previously set icons untouched.
     */
    public void setItems(String[] items, Integer[] icons) {
        if (null == this.items) {
            this.items = new ArrayList<String>();
        }
        this.items.clear();
        this.items.addAll(Arrays.asList(items));

        if (null != icons) {
            if (null == this.icons) {
                this.icons = new ArrayList<Integer>();
            }
            this.icons.clear();
            this.icons.addAll(Arrays.asList(icons));
        }
    }

    final ListDialog dialog;

    public ListDialogAdapter(ListDialog dialog, Context context) {
        super();
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so a position past the list end throws from List.get.
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_dialog_item, null);
            holder = new ListViewHolder(dialog);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // String concatenation turns the item into text, so a null entry shows as "null".
        holder.text.setText("" + getItem(position));
        if (null != icons) {
            // icons must hold at least as many entries as items, because it is indexed by the same
            // position.
            holder.icon.setImageResource(icons.get(position));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

}
