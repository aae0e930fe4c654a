/*
 * Lets the user pick one category from a grid. The constructor attaches a FuncGridAdapter to the
 * grid bound in initView. Each cell carries its category in a FuncViewHolder tag, which
 * onItemClick reads back to notify the listener before dismissing. Taps on the background cancel
 * and dismiss.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.CategoryType;

/**
 * Grid dialog listing the CategoryType values not yet assigned a name; picking one reports it to
 * the listener and closes the dialog.
 */
public final class FuncManageDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;

    private FuncSelectListener listener;

    private LinearLayout bgLayout;

    private LinearLayout boxLayout;

    private GridView gridView;

    private FuncGridAdapter adapter;

    public FuncManageDialog(Context context) {
        super(context);
        this.context = context;
        adapter = new FuncGridAdapter(this, this.context);
        // gridView is assigned only in initView, so initView has to have run during super(context)
        // for this line to work.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void applyFullScreenLayout() {
        // A new adapter recomputes the category list from CategoryGuideAdapter.
        adapter = new FuncGridAdapter(this, context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    public FuncManageDialog setListener(FuncSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_func_manage);

        bgLayout = (LinearLayout) findViewById(R.id.dialog_bg);
        bgLayout.setOnClickListener(this);

        boxLayout = (LinearLayout) findViewById(R.id.dialog_box);
        boxLayout.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.function_grid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // dialog_box clicks land here too but match no case, so only taps on dialog_bg close the
        // dialog.
        switch (id) {
            case R.id.dialog_bg:
                cancel();
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        FuncViewHolder holder = (FuncViewHolder) view.getTag();
        // Taps on a view without a holder leave the dialog open.
        if (null != holder) {
            CategoryType category = holder.func;
            if (null != listener && null != category) {
                listener.onFuncSelected(category);
            }
            dismiss();
        }
    }
}
