/*
 * Shows the existing file that clashes with an incoming one and offers replace, save-all and jump.
 * The constructor fills name, parent path, size and icon from the path. Image icons arrive either
 * at once from AsyncImageLoader or later through ThumbnailCallbackImpl, which writes to oldIcon.
 * Each button dismisses first, then passes the path and the checkbox-driven remember flag to the
 * ConflictListener.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

public final class NameConflictDialog extends BaseDialog implements View.OnClickListener {

    private String path;

    /**
     * Number of conflicts; above 1 the remember checkbox row is shown.
     */
    private int count;

    private ConflictListener listener;

    /**
     * Mirrors the checkbox state, starts false, and is passed to every listener call.
     */
    private boolean remember;

    /**
     * Package-private so ThumbnailCallbackImpl can set the thumbnail once it loads.
     */
    ImageView oldIcon;

    private TextView oldName;

    private TextView oldPath;

    private TextView oldSize;

    private Button jumpButton;

    private Button replaceButton;

    private Button saveAllButton;

    private LinearLayout rememberLayout;

    private CheckBox rememberCheck;

    public NameConflictDialog(Context context, String path, int count) {
        super(context);
        this.path = path;
        this.count = count;
        // An empty or null path leaves every info view and the remember row as the layout set
        // them.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            String name = file.getName();
            oldName.setText(name);
            oldPath.setText(FileUtils.toPhoneDisplayPath(file.getParent()));
            // Directories get no size text; for files, File.length gives the byte count that
            // formatSize renders.
            if (!file.isDirectory()) {
                oldSize.setText(FileUtils.formatSize(file.length()));
            }
            if (file.isDirectory()) {
                oldIcon.setImageResource(R.drawable.folder);
            } else if (!FileUtils.isImageFile(name)) {
                oldIcon.setImageBitmap(FileUtils.getFileIcon(path));
            } else {
                AsyncImageLoader imageLoader = new AsyncImageLoader();
                imageLoader.resumeAndEnsurePool();
                // A non-null return is shown right away; otherwise the callback fills the icon
                // when loading finishes.
                Drawable thumbnail = imageLoader.loadImageDeferred(1000000, path, new ThumbnailCallbackImpl(this));
                if (null != thumbnail) {
                    oldIcon.setImageDrawable(thumbnail);
                }
            }
            // hidden files are drawn semi-transparent
            oldIcon.setAlpha(name.startsWith(".") ? 180 : 255);

            // A count of 1 or less hides the row; 2 or more shows it.
            if (this.count > 1) {
                rememberLayout.setVisibility(View.VISIBLE);
            } else {
                rememberLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Repeats the constructor's filling of name, path, size, icon and remember row for another
     * path, keeping the stored path and count unchanged.
     */
    private void updateInfo(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            String name = file.getName();
            oldName.setText(name);
            oldPath.setText(FileUtils.toPhoneDisplayPath(file.getParent()));
            if (!file.isDirectory()) {
                oldSize.setText(FileUtils.formatSize(file.length()));
            }
            if (file.isDirectory()) {
                oldIcon.setImageResource(R.drawable.folder);
            } else if (!FileUtils.isImageFile(name)) {
                oldIcon.setImageBitmap(FileUtils.getFileIcon(path));
            } else {
                AsyncImageLoader imageLoader = new AsyncImageLoader();
                imageLoader.resumeAndEnsurePool();
                Drawable thumbnail = imageLoader.loadImageDeferred(1000000, path, new ThumbnailCallbackImpl(this));
                if (null != thumbnail) {
                    oldIcon.setImageDrawable(thumbnail);
                }
            }
            // A leading dot gives alpha 180 of 255, about 70% opaque; other names are fully
            // opaque.
            oldIcon.setAlpha(name.startsWith(".") ? 180 : 255);

            if (count > 1) {
                rememberLayout.setVisibility(View.VISIBLE);
            } else {
                rememberLayout.setVisibility(View.GONE);
            }
        }
    }

    public NameConflictDialog setListener(ConflictListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_name_conflict);

        oldIcon = (ImageView) findViewById(R.id.old_img);
        oldName = (TextView) findViewById(R.id.old_name);
        oldPath = (TextView) findViewById(R.id.old_path);
        oldSize = (TextView) findViewById(R.id.old_size);

        jumpButton = (Button) findViewById(R.id.dialog_jump_btn);
        jumpButton.setOnClickListener(this);

        replaceButton = (Button) findViewById(R.id.dialog_replace_btn);
        replaceButton.setOnClickListener(this);

        saveAllButton = (Button) findViewById(R.id.dialog_save_all_btn);
        saveAllButton.setOnClickListener(this);

        rememberCheck = (CheckBox) findViewById(R.id.remember_choose_checkbox);
        rememberCheck.setOnClickListener(this);

        rememberLayout = (LinearLayout) findViewById(R.id.remember_layout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each button closes the dialog before notifying, so the listener runs after dismiss
            // has been requested.
            case R.id.dialog_replace_btn:
                dismiss();
                if (listener != null) {
                    listener.onReplace(path, remember);
                }
                break;
            case R.id.dialog_save_all_btn:
                dismiss();
                if (listener != null) {
                    listener.onSaveAll(path, remember);
                }
                break;
            case R.id.dialog_jump_btn:
                dismiss();
                if (listener != null) {
                    listener.onJump(path, remember);
                }
                break;
            case R.id.remember_choose_checkbox:
                // Read from the checkbox after each click, so the flag follows the box as it
                // toggles.
                remember = ((CheckBox) v).isChecked();
                break;
        }
    }
}
