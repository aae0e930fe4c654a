/*
 * Shows rows for a private copy of the white-list records. Each name is resolved through the
 * activity's package manager. A row's remove button edits the activity's shared white list, saves
 * it, then drops the record from the copy and redraws. The adapter never reloads records, so its
 * copy only shrinks.
 */
package com.qihoo.explorer.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a trash white list: the app's name (or the package name when it is not installed)
 * or the path of a kept file, each with a button that takes it out of the list.
 */
final class WhiteListAdapter extends BaseAdapter {

    private final TrashClearWhiteListActivity activity;
    private final Context context;
    private final List<UserBWRecord> records;

    WhiteListAdapter(TrashClearWhiteListActivity activity, Context context, List<UserBWRecord> records) {
        this.activity = activity;
        this.context = context;
        // The list is copied, so removals here leave the caller's list untouched. A null list
        // gives an empty adapter.
        this.records = records != null ? new ArrayList<UserBWRecord>(records) : new ArrayList<UserBWRecord>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public UserBWRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.clear_trash_whitelist_item, null);
        }
        final UserBWRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(nameOf(record));
        Button removeButton = (Button) convertView.findViewById(R.id.btn_remove);
        // The listener is reset on every call because recycled views would otherwise keep the
        // click handler of an earlier row's record.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is removed from the stored list and saved before the local copy
                // changes. The row disappears only after the removal has been persisted.
                activity.whiteList.removeRecord(record);
                activity.whiteList.save();
                records.remove(record);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private String nameOf(UserBWRecord record) {
        // A record with no package name stands for a kept file and shows its path. Otherwise an
        // installed app shows its label, and an uninstalled one falls back to the package name.
        if (record.packageName == null) {
            return record.path;
        }
        try {
            ApplicationInfo info = activity.packageManager.getApplicationInfo(record.packageName, 0);
            return info.loadLabel(activity.packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return record.packageName;
        }
    }
}
