/*
 * Lets the user move functions between two expandable-list groups. Tapping a child in group 0
 * assigns its type to a free slot through CategoryGuideAdapter, and tapping one in group 1 clears
 * it. Each tap also moves the type between the adapter's two child lists and refreshes them. Both
 * groups are expanded at start, and onGroupClick consumes group taps so they stay open.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.util.AndroidUtils;

public class FunctionManagerActivity extends Activity implements
        View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    private ExpandableListView listView;
    private FunctionListAdapter listAdapter;
    public final String logTag = "FunctionManagerActivity";

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // The child view's tag must be a FunctionViewHolder; views without one are left unhandled
        // by returning false.
        FunctionViewHolder holder = (FunctionViewHolder) v.getTag();
        if (holder != null) {

        } else {
            return false;
        }
        if (groupPosition == 0) {
            // A negative slot means no slot is free; the toast receives 9 as its format argument
            // and nothing moves.
            int slotIndex = CategoryGuideAdapter.findFreeSlot();
            if (slotIndex < 0) {
                String hintText = getString(R.string.func_added_list_is_full_tip,
                        9);
                AndroidUtils.showToast(this, hintText);
                return true;
            }
            CategoryGuideAdapter.assignToFreeSlot(holder.type);
            listAdapter.childList.get(0).remove(holder.type);
            listAdapter.childList.get(1).add(holder.type);
        } else {
            CategoryGuideAdapter.clearFunction(holder.type);
            listAdapter.childList.get(1).remove(holder.type);
            listAdapter.childList.get(0).add(holder.type);
        }
        listAdapter.notifyDataSetChanged();

        return true;
    }

    private void initViews() {
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.func_title);

        listView = (ExpandableListView) findViewById(R.id.function_manager_list);
        listAdapter = new FunctionListAdapter(this, this);
        listView.setAdapter(listAdapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        listView.expandGroup(0);
        listView.expandGroup(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_manager);
        initViews();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // Returning true consumes the tap, so groups can't be collapsed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
