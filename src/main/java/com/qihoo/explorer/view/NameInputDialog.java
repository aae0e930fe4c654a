/*
 * Asks for a new file, folder or album name and checks it before handing it to the InputCallback.
 * The constructor stores the target directory with a trailing separator, and initView binds the
 * views. Pressing OK trims the text and validates it through FileUtils.checkFileNameError. A mode
 * check follows: cloud paths reject names starting with "..", and other paths reject names already
 * present in the directory. Errors show in errorView and keep the dialog open. A valid name
 * reaches the listener, then the dialog dismisses and the soft keyboard hides.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

public class NameInputDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;

    protected InputCallback listener;

    protected FileType itemType;

    protected NavigationMode pathType;

    protected String path;

    protected TextView titleView;

    protected TextView tipView;

    protected TextView errorView;

    protected EditText input;

    protected Button okButton;

    protected Button cancelButton;

    public NameInputDialog(Context context, FileType itemType, NavigationMode pathType, String path,
            InputCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.pathType = pathType;
        this.itemType = itemType;
        // path must not be null; for example "/sdcard/Download" becomes "/sdcard/Download/" so
        // that path + name forms the child path.
        this.path = path + (path.endsWith(File.separator) ? "" : File.separator);

        // input is assigned only in initView, so initView must have run by this point.
        AndroidUtils.scheduleDelayedTask(input.getContext());
    }

    private NameInputDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public final NameInputDialog setTip(String text) {
        tipView.setText(text);
        return this;
    }

    protected final String getTypeName(FileType type) {
        int resId = R.string.file;
        // FOLDER and ALBUM map to their own labels; any other type, including null, reads as file.
        if (type == FileType.FOLDER) {
            resId = R.string.folder;
        } else if (type == FileType.ALBUM) {
            resId = R.string.album;
        }
        return context.getString(resId);
    }

    @Override
    protected final void initView() {
        setContentView(R.layout.dialog_name_input);

        titleView = (TextView) findViewById(R.id.dialog_title);
        tipView = (TextView) findViewById(R.id.dialog_tip);
        errorView = (TextView) findViewById(R.id.error_text);

        input = (EditText) findViewById(R.id.new_name);

        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    public final NameInputDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    protected final void showError(int resId) {
        // A resource id of 0 hides the error line instead of showing text.
        if (0 != resId) {
            errorView.setText(resId);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    public final NameInputDialog setInitialName(String text) {
        input.setText(text);
        int dotIndex = text.lastIndexOf(".");
        // The selection covers the name before its last dot: "photo.jpg" selects 0..5, which is
        // "photo". ".nomedia" (dot at index 0) and names without a dot select everything.
        int selEnd = dotIndex > 0 ? dotIndex : text.length();
        input.setSelection(0, selEnd);
        return this;
    }

    public final NameInputDialog setOkText(String text) {
        okButton.setText(text);
        return this;
    }

    protected final void showErrorText(String text) {
        if (!TextUtils.isEmpty(text)) {
            errorView.setText(text);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_ok_btn:
                String name = input.getText().toString().trim();
                String type = getTypeName(itemType);
                int checkResult = FileUtils.checkFileNameError(name);
                // A nonzero result is a string resource id whose text is appended to the type
                // label, for example the folder label followed by the message.
                if (0 != checkResult) {
                    showErrorText(type + context.getString(checkResult));
                    break;
                } else if (NavigationMode.Cloud == pathType) {
                    if (name.startsWith("..")) {
                        showError(R.string.rename_error_start);
                        break;
                    }
                } else {
                    String destPath = path + name;
                    File destFile = new File(destPath);
                    // Only local paths are checked against the file system; an existing file or
                    // folder of that name blocks the input.
                    if (destFile.exists()) {
                        showErrorText(context.getString(R.string.same_name_exist, type));
                        break;
                    }
                }
                if (listener != null) {
                    listener.onInput(name);
                }
                dismiss();
                AndroidUtils.hideSoftInput(input.getWindowToken());
                break;
            case R.id.dialog_cancel_btn:
                // Cancel neither calls the listener nor hides the soft keyboard.
                cancel();
                break;
        }
    }
}
