/*
 * Dialog for choosing a folder by walking the file tree down from a virtual root that lists the
 * storage volumes. currentPath drives everything: refreshList reads it, fills FolderAdapter with
 * that path's subfolders or leaves the volume rows at the root, updates the path bar, and turns OK
 * off at the root and on elsewhere. Row taps descend, back climbs, the path bar can jump anywhere,
 * and OK hands currentPath to the PathSelectListener.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class SelectPathDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button cancelButton;
    private Button okButton;
    /**
     * May hold an absolute path or the form produced by toPhoneDisplayPath; outside the virtual
     * root refreshList rewrites it with fromPhoneDisplayPath before listing.
     */
    String currentPath = "";
    ListView listView;
    LinearLayout emptyLayout;
    private QPathLayout pathLayout;
    private FolderAdapter adapter;
    private PathSelectListener pathListener;
    private Context context;

    /**
     * The lookups and the final setPath need the layout, path bar and OK button from initView to
     * already exist, since refreshList updates both.
     */
    public SelectPathDialog(Context context, String defaultPath) {
        super(context);
        this.context = context;
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        TextView tipView = (TextView) emptyLayout.findViewById(R.id.empty_tip);
        tipView.setText(R.string.no_folders);
        listView = (ListView) findViewById(R.id.select_path_listview);
        adapter = new FolderAdapter(this, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setPath(defaultPath);
    }

    private void initListViews(Context context) {
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        TextView tipView = (TextView) emptyLayout.findViewById(R.id.empty_tip);
        tipView.setText(R.string.no_folders);
        listView = (ListView) findViewById(R.id.select_path_listview);
        adapter = new FolderAdapter(this, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Absolute paths are shown in display form; anything else goes to the path bar as is.
     */
    private void updatePathLayout(String path) {
        String tempPath = null;
        if (path.startsWith("/")) {
            tempPath = FileUtils.toPhoneDisplayPath(path);
        } else {
            tempPath = path;
        }
        pathLayout.setPath(tempPath);
    }

    /**
     * Clearing the click listener is what blocks OK; the grey color and background only show it.
     */
    private void disableOkButton() {
        okButton.setTextColor(context.getResources().getColorStateList(R.color.grey));
        okButton.setBackgroundResource(R.drawable.dialog_disable_btn_bg);
        okButton.setOnClickListener(null);
    }

    private void enableOkButton() {
        okButton.setTextColor(context.getResources().getColorStateList(R.color.white));
        okButton.setBackgroundResource(R.drawable.dialog_ok_btn_bg);
        okButton.setOnClickListener(this);
    }

    /**
     * Both branches end by updating the path bar; only the folder branch reloads the adapter's
     * entries, while the root branch just redraws the volume rows.
     */
    final void refreshList() {
        // The virtual root lists the storage volumes, so it cannot be chosen itself.
        if ("\u6211\u7684\u624b\u673a/".equals(currentPath.startsWith("/")
                ? FileUtils.toPhoneDisplayPath(currentPath) : currentPath)) {
            adapter.notifyDataSetChanged();
            updatePathLayout(currentPath);
            disableOkButton();
        } else {
            enableOkButton();
            currentPath = FileUtils.fromPhoneDisplayPath(currentPath);
            String path = currentPath;
            boolean shouldShowHiddenFiles = CommonPreferences.getInstance().getBoolean(
                    "need_to_show_hidden_files", false);
            ArrayList<FileInfo> folders = new ArrayList<FileInfo>();
            ArrayList<FileInfo> files = new ArrayList<FileInfo>();
            ArrayList<FileInfo> fileItems = new ArrayList<FileInfo>();
            // An empty path, a missing folder or one where list() returns null all yield an empty
            // list and so the empty-folder layout.
            if (!TextUtils.isEmpty(path)) {
                File folder = new File(path);
                if (folder.exists()) {
                    String[] filePaths = folder.list();
                    if (filePaths != null) {
                        for (String filePath : filePaths) {
                            File child = new File(path, filePath);
                            // Only directories are kept, and hidden ones only when the show-hidden
                            // preference is on.
                            if (shouldShowHiddenFiles || !FileUtils.isHiddenFile(child)) {
                                if (child.isDirectory()) {
                                    fileItems.add(new FileInfo(child.getParent(), child.getName(), 0, child.lastModified(), true));
                                }
                            }
                        }
                    }
                }
            }
            for (FileInfo info : fileItems) {
                if (info.isDirectory()) {
                    folders.add(info);
                } else {
                    files.add(info);
                }
            }
            BrowseBaseFragment.sortFileInfoLists(files, folders);
            folders.addAll(files);
            fileItems = folders;
            adapter.setFileItems(fileItems);
            adapter.notifyDataSetChanged();
            updatePathLayout(currentPath);
        }
    }

    private void goToParent() {
        // The parent is taken from the display form of the path; refreshList then treats the
        // result as the root or converts it back.
        currentPath = FileUtils.getParentDirectory(FileUtils.toPhoneDisplayPath(currentPath));
        refreshList();
    }

    public final SelectPathDialog setPath(String path) {
        this.currentPath = path;
        refreshList();
        return this;
    }

    /**
     * Sets the layout and wires the path bar and both buttons; the path bar's search button is
     * hidden and its callbacks go to a PathNavigationHandler.
     */
    @Override
    protected final void initView() {
        setContentView(R.layout.dialog_select_path);
        pathLayout = (QPathLayout) findViewById(R.id.qpath_layout);
        pathLayout.setSearchButtonVisible(false);
        pathLayout.setSearchCallback(new PathNavigationHandler(this));
        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    public final void setPathListener(PathSelectListener pathListener) {
        this.pathListener = pathListener;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_ok_btn:
            // setPathListener must have been called before OK can be pressed.
            pathListener.onPathSelected(currentPath);
            dismiss();
            break;
        case R.id.dialog_cancel_btn:
            cancel();
            break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        // Rows without a holder in their tag are ignored.
        if (holder == null) {
            return;
        }
        // Appends the tapped name plus a separator, so /sdcard/ and a tapped DCIM give
        // /sdcard/DCIM/; at the root the name is a volume label, which refreshList passes through
        // fromPhoneDisplayPath.
        currentPath += (holder.nameView.getText().toString() + File.separator);
        refreshList();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean toConsume = false;
        // Back always consumes the key: at the virtual root it closes the dialog, elsewhere it
        // moves one level up; other keys return false without reaching Dialog's own handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            toConsume = true;
            if ("\u6211\u7684\u624b\u673a/".equals(currentPath)) {
                cancel();
                dismiss();
            } else {
                goToParent();
            }
            break;
        }
        return toConsume;
    }
}
