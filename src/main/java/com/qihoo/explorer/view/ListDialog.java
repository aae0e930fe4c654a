/*
 * Shows a titled list of strings, optionally with icons, and reports the tapped row's text.
 * initView binds the layout views, then the constructor hands names and icons to a
 * ListDialogAdapter. That adapter's row holders let onItemClick read back the displayed text.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;

public final class ListDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;

    private ListSelectListener listener;

    private LinearLayout bgLayout;

    private LinearLayout boxLayout;

    private TextView titleView;

    private ListView listView;

    private ListDialogAdapter adapter;

    public ListDialog(Context context, String title, String[] names, Integer[] icons, ListSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        adapter = new ListDialogAdapter(this, this.context);
        listView.setAdapter(adapter);
        // names must not be null, since setItems passes it to Arrays.asList; a null icons array
        // hides every row icon.
        adapter.setItems(names, icons);
        adapter.notifyDataSetChanged();
        // An empty or null title leaves the title text from the layout in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private ListDialog(Context context, int titleResId, String[] names, ListSelectListener listener) {
        // Resolves the title string resource and builds the dialog without icons.
        this(context, context.getString(titleResId), names, null, listener);
    }

    public ListDialog(Context context, String[] names, ListSelectListener listener) {
        this(context, "", names, null, listener);
    }

    public ListDialog setTitle(String text) {
        titleView.setText(text);
        return this;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_list);

        bgLayout = (LinearLayout) findViewById(R.id.dialog_bg);
        bgLayout.setOnClickListener(this);

        boxLayout = (LinearLayout) findViewById(R.id.dialog_box);
        boxLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.dialog_title);

        listView = (ListView) findViewById(R.id.dialog_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on dialog_box match no case, so only dialog_bg cancels and dismisses.
        switch (id) {
            case R.id.dialog_bg:
                cancel();
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (listener != null) {
            ListViewHolder holder = (ListViewHolder) view.getTag();
            if (holder != null) {
                // The reported string is the row's displayed text, which is the item's
                // String.valueOf form, so a null name arrives as "null".
                listener.onItemSelected(holder.text.getText().toString());
            }
        }
        // The dialog closes on every row tap, with or without a listener.
        dismiss();
    }
}
