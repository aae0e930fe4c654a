/*
 * Shows app-cache garbage groups from a static list, with a select-all toggle and a clean button.
 * The select-all state is kept only in the button label: onClick reads the label to pick between
 * selecting and deselecting, and onItemClick rewrites it after each row toggle. Cleaning gathers
 * the file paths of the ticked groups and confirms through a CacheCleanDialogListener bound to
 * this activity. The inherited helper is created in super.onCreate.
 */
package com.qihoo.explorer.clean;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists cache garbage groups from the static cacheItems and cleans the file paths of the
 * selected groups after confirmation.
 */
public class CleanDetailCacheActivity extends CleanDetailBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static and shared across instances, so it must be filled before the screen opens. The
     * adapter and the clean loop both read this same reference.
     */
    public static List<ApkItem> cacheItems = new ArrayList<ApkItem>();

    public final int tag = 1;


    CacheDetailAdapter adapter;

    private ListView listView;

    Button selectAllButton;

    Button cleanButton;

    ProgressDialog2 progressDialog;

    Thread worker;

    boolean deleting = false;


    /**
     * Constructed with this activity when the instance is created.
     */
    Handler handler = new CacheCleanHandler(this);


    /**
     * Ignores a null list. Otherwise it shows the same confirmation as the clean button branch.
     */
    private void confirmClean(List<String> deleteList) {
        if (deleteList == null) return;
        ConfirmDialog dialog = new ConfirmDialog(this, new CacheCleanDialogListener(this, deleteList));
        dialog.setTitle(getString(R.string.garbage_title_app_cache));
        dialog.setMessage(getString(R.string.confirm_clean_garbage));
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // The button text is the toggle state. A select_all label selects everything and
                // switches to select_nothing; any other label deselects everything.
                if (getString(R.string.select_all).equals(selectAllButton.getText().toString())) {
                    selectAllButton.setText(R.string.select_nothing);
                    adapter.selectAll();
                } else {
                    selectAllButton.setText(R.string.select_all);
                    adapter.deselectAll();
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.clean_btn:
                List<String> deleteList = new ArrayList<String>();
                // Iterates from the last group to the first, so paths come out in reverse group
                // order. With groups X, Y, Z and X and Z ticked, Z's paths precede X's.
                for (int i = cacheItems.size() - 1; i >= 0; --i) {
                    if (cacheItems.get(i).selected) {
                        deleteList.addAll(cacheItems.get(i).files);
                    }
                }
                // This is reached both when nothing is ticked and when the ticked groups
                // contribute no paths.
                if (deleteList.isEmpty()) {
                    AndroidUtils.showToast(this, R.string.toast_clean_unselect_garbage_tip);
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(this, new CacheCleanDialogListener(this, deleteList));
                dialog.setTitle(getString(R.string.garbage_title_app_cache));
                dialog.setMessage(getString(R.string.confirm_clean_garbage));
                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate creates helper, so it must run before anything that deletes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_clean_detail);
        ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.garbage_title_app_cache);
        ImageView rightLine = (ImageView) findViewById(R.id.right_line);
        rightLine.setVisibility(View.VISIBLE);
        selectAllButton = (Button) findViewById(R.id.right_btn);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setOnClickListener(this);
        TextView emptyTip = (TextView) findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.garbage_empty_app_cache);
        cleanButton = (Button) findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.clean_detail_list);
        adapter = new CacheDetailAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // ListView swaps in this layout automatically while the adapter is empty.
        listView.setEmptyView(findViewById(R.id.empty_layout));
        adapter.setItems(cacheItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // A row without a GarbageItemHolder tag leaves the selection untouched.
        GarbageItemHolder holder = (GarbageItemHolder) convertView.getTag();
        if (holder != null) {
            ApkItem item = adapter.getItemAt(position);
            item.selected = !item.selected;
            holder.selectedView.setImageResource(item.selected ? R.drawable.blue_selected : R.drawable.blue_unselected);
            // One unticked group is enough to restore the select_all label. The select_nothing
            // label appears only after every group is ticked.
            for (ApkItem fileFolderItem : adapter.getItems()) {
                if (!fileFolderItem.selected) {
                    selectAllButton.setText(R.string.select_all);
                    return;
                }
            }
            selectAllButton.setText(R.string.select_nothing);
        }
    }


}
