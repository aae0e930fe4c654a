/*
 * Reports that a zip or unzip job has finished and offers to open the result in the explorer. The
 * constructor sets the title by mode, using the view that initView found during super(context).
 * setPath stores the result path and shows it inside a mode-specific message. The jump button
 * sends a path derived from it to the JumpListener. setPath must be called before the jump button
 * is used, or the listener receives the stored null path.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileUtils;

public final class ZipCompleteDialog extends BaseDialog implements android.view.View.OnClickListener {

    private JumpListener jumpListener;

    private Context context;

    private Button jumpButton;

    private Button cancelButton;

    private TextView pathView;

    private String path;

    private TextView titleView;

    private OperationType mode;

    private OperationType getMode() {
        return mode;
    }

    public ZipCompleteDialog(Context context, OperationType mode) {
        super(context);

        this.mode = mode;
        this.context = context;

        if (mode == OperationType.ZIP) {
            titleView.setText(R.string.zip_completed);
        } else {
            titleView.setText(R.string.unzip_completed);
        }
    }

    @Override
    protected final void initView() {
        setContentView(R.layout.dialog_zip_jump_confirm);

        titleView = (TextView) findViewById(R.id.dialog_title);
        pathView = (TextView) findViewById(R.id.jump_path);

        jumpButton = (Button) findViewById(R.id.dialog_jump_btn);
        jumpButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    public final void setJumpListener(JumpListener listener) {
        this.jumpListener = listener;
    }

    /**
     * The raw path is kept for the jump; only the formatted message is shown.
     */
    public final void setPath(String path) {
        this.path = path;

        String result = "";

        if (mode == OperationType.ZIP) {
            result = context.getString(R.string.zip_completed_tip, path);
        } else {
            result = context.getString(R.string.unzip_completed_tip, path);
        }

        pathView.setText(result);
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_cancel_btn:
                cancel();
                dismiss();
                break;

            case R.id.dialog_jump_btn:
                // The dialog closes even when no jump listener is set.
                dismiss();
                if (jumpListener != null) {

                    String jumpPath = path;

                    // For ZIP the listener gets FileUtils.getParentDirectory(path) rather than
                    // path itself. For any other mode, path is passed unchanged.
                    if (getMode() == OperationType.ZIP) {
                        jumpPath = FileUtils.getParentDirectory(path);
                    }
                    jumpListener.onJump(jumpPath);
                }
                break;

            default:
                break;

        }
    }

}
