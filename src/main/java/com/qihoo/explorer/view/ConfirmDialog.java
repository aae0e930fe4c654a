/*
 * Shows a confirmation dialog with a title, a message and OK and cancel buttons, and reports the
 * button pressed to a ConfirmListener before it closes. initView looks up the views and sets this
 * dialog as the click handler of both buttons. The text setters write straight into those views,
 * so they work only after initView has run. The setters return the dialog so that calls can be
 * chained, as in setTitle(a).setMessage(b).setOkText(c).
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.explorer.R;

public final class ConfirmDialog extends BaseDialog implements android.view.View.OnClickListener {

    /**
     * May be null; the buttons then only dismiss the dialog.
     */
    private ConfirmListener listener;
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView messageView;
    
    public ConfirmDialog(Context context, ConfirmListener listener) {
        
        super(context);
        this.listener = listener;
    }

    // The byte argument only selects the alternative BaseDialog constructor
    public ConfirmDialog(Context context, ConfirmListener listener, byte flag) {

        // The flag argument is not forwarded; (byte) 0 is always passed, so only the choice of
        // constructor matters, not the value.
        super(context, (byte) 0);
        this.listener = listener;
    }

    @Override
    protected final void initView() {
        
        this.setContentView(R.layout.dialog_confirm);
        
        titleView = (TextView) findViewById(R.id.dialog_title);
        
        messageView = (TextView) findViewById(R.id.dialog_tip);
        
        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    public final ConfirmDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }
    
    public final ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
    
    public final ConfirmDialog setOkText(String text) {
        okButton.setText(text);
        return this;
    }

    public final ConfirmDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }
    
    @Override
    public final void onClick(View view) {
        
        // Both buttons notify the listener first and then dismiss the dialog. A click from any
        // other view is ignored.
        switch (view.getId()) {
            
            case R.id.dialog_ok_btn:
                if (listener != null) {
                    listener.onConfirm();
                }
                this.dismiss();
                break;
                
            case R.id.dialog_cancel_btn:
                if (listener != null) {
                    listener.onCancel();
                }
                this.dismiss();
                break;

            default:
                break;
        }
    }
}
