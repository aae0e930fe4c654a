/*
 * Shows garbage groups from a static list and keeps a select-all button in step with the row
 * ticks. The button's label is the only record of the select-all state: onClick compares the label
 * to decide between selecting and deselecting, and onItemClick rewrites it after each toggle.
 * Cleaning collects the file paths of every ticked group and asks for confirmation through an
 * ApkCleanDialogListener bound to this activity. The inherited helper exists only after
 * super.onCreate runs.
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
 * Lists garbage groups from the static apkItems and cleans the file paths of the selected
 * groups after confirmation.
 */
public class CleanDetailApkActivity extends CleanDetailBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so it outlives any single activity instance and must be filled before launch. The
     * same reference goes to the adapter, and the clean loop reads the selection flags from it
     * directly.
     */
    public static List<ApkItem> apkItems = new ArrayList<ApkItem>();

    public final int tag = 1;

    ApkDetailAdapter adapter;

    private ListView listView;

    Button selectAllButton;

    Button cleanButton;

    ProgressDialog2 progressDialog;

    Thread worker;

    boolean deleting = false;


    /**
     * Built with this activity at construction time.
     */
    Handler handler = new ApkCleanHandler(this);


    /**
     * A null list is ignored. Otherwise it shows the same confirmation dialog as the clean button
     * branch.
     */
    private void confirmClean(List<String> deleteList) {
        if (deleteList == null) return;
        ConfirmDialog dialog = new ConfirmDialog(this, new ApkCleanDialogListener(this, deleteList));
        dialog.setTitle(getString(R.string.garbage_title_installed_apk));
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
                // The current label decides the action. If it reads select_all, everything is
                // selected and the label flips to select_nothing; otherwise everything is
                // deselected.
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
                // Walks the groups from last to first, so paths are gathered in reverse group
                // order. For example, with groups A, B, C where A and C are ticked, C's files come
                // first, then A's.
                for (int i = apkItems.size() - 1; i >= 0; --i) {
                    if (apkItems.get(i).selected) {
                        deleteList.addAll(apkItems.get(i).files);
                    }
                }
                // This also fires when the ticked groups have empty file lists, because the check
                // is on collected paths rather than on ticked groups.
                if (deleteList.isEmpty()) {
                    AndroidUtils.showToast(this, R.string.toast_clean_unselect_garbage_tip);
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(this, new ApkCleanDialogListener(this, deleteList));
                dialog.setTitle(getString(R.string.garbage_title_installed_apk));
                dialog.setMessage(getString(R.string.confirm_clean_garbage));
                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the inherited helper is created before anything else.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_clean_detail);
        ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.garbage_title_installed_apk);
        ImageView rightLine = (ImageView) findViewById(R.id.right_line);
        rightLine.setVisibility(View.VISIBLE);
        selectAllButton = (Button) findViewById(R.id.right_btn);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setOnClickListener(this);
        TextView emptyTip = (TextView) findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.garbage_empty_installed_apk);
        cleanButton = (Button) findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.clean_detail_list);
        adapter = new ApkDetailAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // ListView shows this layout on its own whenever the adapter has no items.
        listView.setEmptyView(findViewById(R.id.empty_layout));
        adapter.setItems(apkItems);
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
        // Rows without a GarbageItemHolder tag are ignored.
        GarbageItemHolder holder = (GarbageItemHolder) convertView.getTag();
        if (holder != null) {
            ApkItem item = adapter.getItemAt(position);
            item.selected = !item.selected;
            holder.selectedView.setImageResource(item.selected ? R.drawable.blue_selected : R.drawable.blue_unselected);
            // Any unticked group resets the label to select_all and returns. Only when every group
            // is ticked does the label become select_nothing.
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
