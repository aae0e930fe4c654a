/*
 * Lists the recycle bin's entries for a list view. Entries come from
 * RecycleHelper.queryVisible(3000), and any entry whose coded path no longer exists on disk is
 * dropped before it is shown. Selection is stored as a flag on each RecycleModel. The
 * selectionMode flag gates every selection query and action. After each load or selection change,
 * the adapter tells the activity the new selected count or whether to show the empty view.
 */
package com.qihoo.explorer.recycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.model.RecycleModel;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 回收站适配器 基类BaseAdapter
final class RecycleAdapter extends BaseAdapter {
    /**
     * Receives the showEmptyView and showSelectionCountUpdate callbacks after each load and each
     * selection change.
     */
    final RecycleManagerActivity activity;

    /**
     * While false, isSelected, getSelectedItems and the private count helpers report nothing
     * selected, and selectAll, toggleSelection and deselectAll return at once. Only
     * toggleSelection and deselectAll set it back to false here.
     */
    public boolean selectionMode;
    /**
     * Not null once constructed; refresh clears and refills this same list object instead of
     * replacing it.
     */
    private List<RecycleModel> items; // 回收站文件列表
    private LayoutInflater inflater;

    public RecycleAdapter(RecycleManagerActivity recycleManagerActivity, Context context) {
        activity = recycleManagerActivity;
        selectionMode = false;
        items = new ArrayList<RecycleModel>();
        inflater = null;

        inflater = LayoutInflater.from(context);

        RecycleHelper.getInstance();
        List<RecycleModel> list = RecycleHelper.queryVisible(3000);
        // Filtering runs on the queried list before it is copied in, so missing files never reach
        // items.
        removeMissingFiles(list);

        items.addAll(list);

        // The empty view is shown only when nothing is left after filtering.
        recycleManagerActivity.showEmptyView(items.isEmpty());
    }

    // 移除磁盘上已不存在的文件
    private static void removeMissingFiles(List<RecycleModel> list) {
        // Walks from the end so that removing index i does not shift entries not yet visited. With
        // size 3 and index 1 removed, index 0 is still checked next.
        for(int i = -1 + list.size(); i >= 0; i--) {
            File file = new File((list.get(i)).getAbsoluteCodedPath());
            if(!file.exists())
			{
				list.remove(i);
			}
        }
    }

    // 获得程序中已选择文件的计数器
    private int getSelectedCount() {
		int count = 0;
        // Returns 0 outside selection mode even if some models still carry a selected flag.
        if (selectionMode) {
            Iterator<RecycleModel> iterator = items.iterator();
            while(iterator.hasNext()) {
				RecycleModel model = iterator.next();
                if(model.getSelected()) {
					count++;
				}
            }
        }

        return count;
    }

    private boolean hasSelection() { // 是否有选中
        if(!selectionMode) {
            return false;
		}

        // Stops at the first selected model instead of counting them all.
        Iterator<RecycleModel> iterator = items.iterator();
        while(iterator.hasNext()) {
            if((iterator.next()).getSelected()) {
				return true;
			}
        }

        return false;
    }

    private List<RecycleModel> getItems() { // 得到列表
        return items;
    }

    private void reloadItems() { // 重新加载列表
        RecycleHelper.getInstance();
        List<RecycleModel> list = RecycleHelper.queryVisible(3000);

        removeMissingFiles(list);
        items.addAll(list);

        activity.showEmptyView(items.isEmpty());
    }

    public final void selectAll() { // 全选
        if(!selectionMode) {
            return;
        } else {
            Iterator<RecycleModel> iterator = items.iterator();
            while(iterator.hasNext()) {
                (iterator.next()).setSelected(true);
            }

            // Every item is now selected, so the total item count is also the selected count.
            int count = getCount();
            activity.showSelectionCountUpdate(count);
            return;
        }
    }

    public final void toggleSelection(int i) {// 切换选定项
        if(!selectionMode) // 多选模式
            return;

        // i must be a valid index into items, or get throws.
        RecycleModel model = items.get(i);
        model.setSelected(!model.getSelected());
		// The count is rebuilt after the toggle. If one item was selected and is toggled off, the
		// count is 0, selection mode ends and the activity is sent 0.
		int selectedCount = 0;
        if (selectionMode) {
            Iterator<RecycleModel> iterator = items.iterator();
            while(iterator.hasNext()) {
				RecycleModel selectedModel = iterator.next();
                if(selectedModel.getSelected()) {
					selectedCount++;
				}
            }
        }
        if(selectedCount <= 0) {
            selectionMode = false; // 退出多选模式
		}
        activity.showSelectionCountUpdate(selectedCount);
        return;
    }

    public final void deselectAll() { // 全不选
        if(!selectionMode) {
            return;
        } else {
            // Flags are cleared before selection mode ends, so the next selection starts with
            // nothing selected.
            Iterator<RecycleModel> iterator = items.iterator();
            while(iterator.hasNext()) {
                (iterator.next()).setSelected(false);
            }

            selectionMode = false; // 退出多选模式
            activity.showSelectionCountUpdate(0);
            return;
        }
    }

    public final boolean isSelected(int i) { // 是否被选择
        if(selectionMode) // 多选模式
            return items.get(i).getSelected();
        else
            return false;
    }

    public final List<RecycleModel> getSelectedItems() { // 得到所有被选择的项
        // A new list is returned each call. It is empty when not in selection mode.
        List<RecycleModel> selected = new ArrayList<RecycleModel>();
        if(selectionMode) {
            Iterator<RecycleModel> iterator = items.iterator();
            while(iterator.hasNext()) {
                RecycleModel model = iterator.next();
                if(model.getSelected()) {
                    selected.add(model);
                }
            }
        }
        return selected;
    }

    public final void refresh() { // 刷新
        RecycleHelper.getInstance();
        // The same limit of 3000 is passed here as in the constructor and reloadItems.
        List<RecycleModel> list = RecycleHelper.queryVisible(3000);
        removeMissingFiles(list);

        // Replaces the current contents with the filtered query result and then updates the empty
        // view from the new size.
        items.clear();
        items.addAll(list);

        activity.showEmptyView(items.isEmpty());
    }

    public final int getCount() {
        if(items == null)
            return 0;
        else
            return items.size();
    }

    public final Object getItem(int i) {
        if(items == null)
            return null;
        else
            return items.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        // A fresh holder is made on every call, but it is kept only when a new row is inflated.
        // For a recycled row, the holder stored in the view's tag replaces it.
        ViewHolder viewholder = new ViewHolder(activity);

        if(view == null) {// 界面为空，载入界面
            view = inflater.inflate(R.layout.file_item, null);

            viewholder.icon = (ImageView)view.findViewById(R.id.icon);
            viewholder.fileName = (TextView)view.findViewById(R.id.file_name);
            viewholder.fileSize = (TextView)view.findViewById(R.id.file_size);
            viewholder.fileDate = (TextView)view.findViewById(R.id.file_date);
            viewholder.selectedIcon = (ImageView)view.findViewById(R.id.file_selected_icon);

            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder)view.getTag();
        }
        // The icon tag is reset before binding so a reused row never keeps an earlier row's key.
        // It is set again for valid positions. For example, path "/sdcard/", name "a.txt" and
        // position 4 give filePath "/sdcard/a.txt" and tag "/sdcard/a.txt4".
        viewholder.icon.setTag(null);
        // For a position outside items, the row is returned as null instead of being bound.
        if(i >= 0 && i < items.size()) {// 正确位置，继续显示列表
            RecycleModel model = items.get(i);

            String s = model.getName();
            viewholder.fileName.setText(s);

            viewholder.fileDate.setText(FileUtils.formatDate(model.getDeleteTime()));// 时间
            // Directories hide the size field. Files show the length formatted with two digits.
            if(!model.isDirectory()) {
				// 文件大小
                String  strFileSize = FileUtils.formatSizeWithDigits(model.length(), 2);
                viewholder.fileSize.setText(strFileSize);

                viewholder.fileSize.setVisibility(View.VISIBLE);
            } else {
                viewholder.fileSize.setVisibility(View.GONE);
            }
            viewholder.selectedIcon.setVisibility(View.VISIBLE);
            ImageView imageview = viewholder.selectedIcon;
            int j;
            // The check icon is always visible, and it swaps between the selected and unselected
            // drawables from the model's flag.
            if(model.getSelected())// 是否被选择
                j = R.drawable.blue_selected;
            else
                j = R.drawable.blue_unselected;
            imageview.setImageResource(j);

            // 文件位置
            viewholder.filePath = (new StringBuilder(String.valueOf(model.getPath())))
                                    .append(model.getName()).toString();
            viewholder.icon.setTag((new StringBuilder(String.valueOf(viewholder.filePath)))
                                     .append(i).toString());

            if(model.isDirectory()) {
                viewholder.icon.setImageResource(R.drawable.folder);
            } else {
                // If no bitmap comes back for the path, the default file icon is used.
                Bitmap bitmap = FileUtils.getFileIcon(viewholder.filePath);
                if(bitmap != null) {
                    viewholder.icon.setImageBitmap(bitmap);
                } else {
                    viewholder.icon.setImageResource(R.drawable.default_fileicon);
                }

            }
            // 设置透明度
            int k;
            ImageView iconView;
            // Names starting with "." get alpha 180 out of 255, so hidden entries look dimmed. All
            // other names are drawn fully opaque.
            if(s.startsWith("."))
                k = 180;
            else
                k = 255;
            iconView = viewholder.icon;
            iconView.setAlpha(k);


        } else {
            view = null;
        }
        return view;
    }
}
