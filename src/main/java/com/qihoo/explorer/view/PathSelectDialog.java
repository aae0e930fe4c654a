/*
 * Lets the user choose where an archive operation writes its output. The user either keeps the
 * given default path or checks the second option, which opens a SelectPathDialog. The path picked
 * there comes back through PathSelectForwarder into the editable path field. On OK the chosen path
 * is converted from display form back to a file path and passed to the zip or unzip listener that
 * matches the mode. The constructor writes to views right after super(context), so it relies on
 * initView having run during that call.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileUtils;

public final class PathSelectDialog extends BaseDialog implements android.view.View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Created on first use and then reused for every later opening.
     */
    private SelectPathDialog chooser;

    private OperationType mode;

    private UnzipListener unzipListener;

    private ZipListener zipListener;

    private RadioButton currentPathButton;

    private RadioButton selectPathButton;

    private EditText pathEdit;

    private String defaultPath;

    private RadioGroup pathGroup;

    private Button okButton;

    private Button cancelButton;

    private TextView titleView;

    private Context context;

    /**
     * On the first call it builds the chooser with defaultPath and a forwarder that writes picked
     * paths back into this dialog. Every call then sets the chooser's path to the current field
     * text, so the chooser opens at whatever is shown.
     */
    private SelectPathDialog getChooser() {

        if (chooser == null) {
            chooser = new SelectPathDialog(context, this.defaultPath);
            chooser.setPathListener(new PathSelectForwarder(this));
        }
        return chooser.setPath(pathEdit.getText().toString());
    }

   
    public PathSelectDialog(Context context, String defaultPath, OperationType mode) {
        super(context);

        this.context = context;
        this.mode = mode;

        if (mode == OperationType.ZIP) {
            titleView.setText(R.string.zip_dialog_title);
            currentPathButton.setText(R.string.zip_to_current_path);
            selectPathButton.setText(R.string.select_zip_to_path);
        } else {
            titleView.setText(R.string.unzip_dialog_title);
            currentPathButton.setText(R.string.unzip_to_current_path);
            selectPathButton.setText(R.string.select_unzip_to_path);
        }

        // defaultPath must not be null, because setDisplayPath calls startsWith on it.
        this.defaultPath = defaultPath;
        setDisplayPath(this.defaultPath);
    }

    @Override
    protected final void initView() {
        setContentView(R.layout.dialog_zip);

        titleView = (TextView) findViewById(R.id.dialog_title);

        currentPathButton = (RadioButton) findViewById(R.id.current_path);
        selectPathButton = (RadioButton) findViewById(R.id.select_path);

        pathGroup = (RadioGroup) findViewById(R.id.dialog_path_group);
        pathGroup.setOnCheckedChangeListener(this);

        pathEdit = (EditText) findViewById(R.id.display_path);
        pathEdit.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    public final void setUnzipListener(UnzipListener listener) {
        this.unzipListener = listener;
    }

    public final void setZipListener(ZipListener listener) {
        this.zipListener = listener;
    }

    /**
     * A path starting with "/" is turned into its display form by FileUtils; any other path is
     * shown as given. A null path throws a NullPointerException.
     */
    public final void setDisplayPath(String path) {

        if (path.startsWith("/")) {
            path = FileUtils.toPhoneDisplayPath(path);
        }

        pathEdit.setText(path);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        // The chooser opens each time the select option becomes checked, not only the first time.
        switch (checkedId) {

            case R.id.current_path:
                pathEdit.setVisibility(View.GONE);
                break;

            case R.id.select_path:
                pathEdit.setVisibility(View.VISIBLE);
                getChooser().show();
                break;
        }
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_ok_btn:

                // Uses the field text only when the select option is checked. Otherwise, including
                // when no option is checked, defaultPath is used. Either value then goes through
                // fromPhoneDisplayPath.
                String result = defaultPath;

                if (pathGroup.getCheckedRadioButtonId() == R.id.select_path) {
                    result = pathEdit.getText().toString();
                }

                result = FileUtils.fromPhoneDisplayPath(result);

                // When the listener for the current mode is not set, no callback happens. This
                // branch does not dismiss the dialog.
                if (mode == OperationType.ZIP && zipListener != null) {
                    zipListener.onZipPathSelected(result);
                } else if (mode == OperationType.UNZIP && unzipListener != null) {
                    unzipListener.onUnzipPathSelected(result);
                }

                break;

            case R.id.dialog_cancel_btn:
                cancel();
                break;

            // Tapping the path field also opens the chooser, preloaded with the field's text.
            case R.id.display_path:
                getChooser().show();
                break;

            default:
                break;
        }
    }

}
