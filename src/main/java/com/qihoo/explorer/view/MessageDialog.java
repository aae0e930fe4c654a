/*
 * One-button message dialog. initView binds the title, tip and OK button, and the chainable
 * setters fill them. Pressing OK notifies the listener and then dismisses.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.explorer.R;

public final class MessageDialog extends BaseDialog implements View.OnClickListener {

    private ConfirmListener2 listener;

    private TextView titleView;

    private TextView tipView;

    private Button okButton;

    public MessageDialog(Context context, ConfirmListener2 listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Like the other setters, this needs initView to have run, since the views are bound only
     * there.
     */
    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_msg);

        titleView = (TextView) findViewById(R.id.dialog_title);
        tipView = (TextView) findViewById(R.id.dialog_tip);

        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);
    }

    public MessageDialog setTip(String tip) {
        tipView.setText(tip);
        return this;
    }

    public MessageDialog setOkText(String text) {
        okButton.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the OK button is registered with this listener, so this is the only case.
        switch (id) {
            case R.id.dialog_ok_btn:
                // A null listener still lets OK close the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }
}
