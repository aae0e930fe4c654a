/*
 * Lists tool apps, each with an icon, name, description and action button. The button reads open
 * when the app is installed, shows a disabled percentage while a download is in progress, and
 * reads install otherwise. Download progress lives in a map keyed by app name; callers update it
 * through putProgress and removeProgress, and each getView reads it. Icons load asynchronously,
 * and each row's icon view is tagged with a key built from download URL and version so the
 * callback can find the row. Every button's clicks go to the listener given at construction.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.ExToolsActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.data.AppInfo;
import com.qihoo.explorer.data.DownloadUrl;
import com.qihoo.explorer.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FunctionListAdapter extends BaseAdapter {
    Context context;
    private HashMap<Integer, String> positionTags = new HashMap<>();
    public AsyncImageLoader imageLoader;
    ArrayList<AppInfo> items = new ArrayList<>();
    ListView listView;
    View.OnClickListener clickListener;
    /**
     * Maps an app name to its percent text; a present key means a download is under way, and the
     * button is disabled.
     */
    HashMap<String, String> progressMap = new HashMap<>();

    public FunctionListAdapter(Context context, View.OnClickListener clickListener, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.clickListener = clickListener;
        this.imageLoader = new AsyncImageLoader();
    }

    /**
     * Stops the icon loader; called when the screen is destroyed.
     */
    public final void release() {
        if (this.imageLoader != null) {
            this.imageLoader.stop();
        }
    }

    private void pauseLoading() {
        if (this.imageLoader != null) {
            this.imageLoader.pause();
        }
    }

    /**
     * Resumes icon loading and clears the position tag map.
     */
    public final void resumeLoading() {
        if (this.imageLoader != null) {
            this.imageLoader.resume();
        }
        this.positionTags.clear();
    }

    public final void removeProgress(String fileName) {
        this.progressMap.remove(fileName);
    }

    public final void putProgress(String fileName, String progress) {
        this.progressMap.put(fileName, progress);
    }

    /**
     * Keeps the caller's list itself rather than a copy, redraws, and then pauses the icon loader,
     * so icons load again only after resumeLoading.
     */
    public final void setItems(ArrayList<AppInfo> itemList) {
        this.items = itemList;
        notifyDataSetChanged();
        if (this.imageLoader != null) {
            this.imageLoader.pause();
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FunctionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_function_list_item, null);
            FunctionViewHolder newHolder = new FunctionViewHolder(this);
            newHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            newHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            newHolder.infoView = (TextView) convertView.findViewById(R.id.info);
            newHolder.actionButton = (Button) convertView.findViewById(R.id.button);
            // The button carries its holder, so the shared click listener can read holder.item for
            // the tapped row.
            newHolder.actionButton.setTag(newHolder);
            convertView.setTag(newHolder);
            holder = newHolder;
            view = convertView;
        } else {
            FunctionViewHolder cachedHolder = (FunctionViewHolder) convertView.getTag();
            view = convertView;
            holder = cachedHolder;
        }
        AppInfo appInfo = this.items.get(position);
        holder.item = appInfo;
        // Use the variant of the player that matches this device
        if (appInfo.packageName.equals("com.qihoo.yunpanplayer")) {
            Iterator<DownloadUrl> iterator = appInfo.variants.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadUrl fileRecord = iterator.next();
                // The first variant whose cpu matches the device's variant wins, and its URL, file
                // name and version overwrite the shared AppInfo; later progress lookups by name
                // then use that file name, and with no match the item is unchanged.
                if (fileRecord.cpu.equals(ExToolsActivity.getCpuAbiVariant())) {
                    appInfo.name = FileUtils.getFileName(fileRecord.url);
                    appInfo.downloadUrl = fileRecord.url;
                    appInfo.version = fileRecord.version;
                    break;
                }
            }
        }
        holder.nameView.setText(appInfo.name);
        holder.infoView.setText(appInfo.description);
        // A recycled button may still be disabled from an earlier in-progress row, so each bind
        // re-enables it first.
        holder.actionButton.setEnabled(true);
        if (appInfo.installed) {
            holder.actionButton.setText(R.string.function_tool_open);
            holder.actionButton.setTextColor(this.context.getResources().getColor(R.color.black));
            holder.actionButton.setBackgroundResource(R.drawable.btn_bg_blue);
        } else if (this.progressMap.containsKey(appInfo.name)) {
            holder.actionButton.setEnabled(false);
            // A stored value of 42 shows as 42%.
            holder.actionButton.setText(this.progressMap.get(appInfo.name) + "%");
            holder.actionButton.setTextColor(this.context.getResources().getColor(R.color.text_color_secondary));
            holder.actionButton.setBackgroundDrawable(null);
        } else {
            holder.actionButton.setText(R.string.function_tool_install);
            holder.actionButton.setTextColor(this.context.getResources().getColor(R.color.black));
            holder.actionButton.setBackgroundResource(R.drawable.btn_bg_blue);
        }
        holder.actionButton.setOnClickListener(this.clickListener);
        if (appInfo.downloadUrl != null) {
            // A URL hash of 12345 with version 2.1 gives the tag 123452.1; the same key goes to
            // the loader and to the callback, so a late icon lands only on the row that still
            // holds it.
            String tag = String.valueOf(appInfo.downloadUrl.hashCode()) + appInfo.version;
            holder.icon.setTag(tag);
            Drawable drawable = this.imageLoader.loadImageWithCallback(appInfo.iconUrl, tag, position, new FunctionIconListener(this, tag));
            if (holder.icon != null && drawable != null) {
                holder.icon.setImageDrawable(drawable);
            }
        } else {
            // Clearing the tag and image keeps a recycled row from showing or receiving a previous
            // app's icon.
            holder.icon.setTag(null);
            holder.icon.setImageDrawable(null);
        }
        return view;
    }
}
