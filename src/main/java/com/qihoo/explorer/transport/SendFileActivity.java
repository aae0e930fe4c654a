/*
 * Lets the user browse phone storage and tick files, then hands their absolute paths to
 * SendQRActivity. navigateTo turns a display path into a filesystem path, checks its status and
 * lists it. buildFileItems sorts the entries with directories first. showFileList puts the items
 * in the list. Directories with more than 300 entries are built on a FileListLoader thread
 * instead. selectedPaths lives across listings: restoreSelection re-marks items after each
 * rebuild, and the send button's look follows whether the list is empty. scrollPositions keeps one
 * saved position per directory, written when a subdirectory is opened and used up when that
 * directory is shown again.
 */
package com.qihoo.explorer.transport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.imageloader.AppNameLoader;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.view.QPathLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendFileActivity extends FragmentActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static final int REQUEST_SEND_FILE = 228;
    public static final int REQUEST_SEND_QR = 230;
    public static final String EXTRA_SEND_FILES = "send_files";
    /**
     * Display form of the starting directory, which onCreate lists through loadCurrentDirectory.
     * The middle segment depends on whether BrowseCategoryFragment.storageVolumes holds exactly
     * one entry. After navigateTo this field can hold a filesystem path instead, which is why the
     * back handlers convert it when it starts with "/".
     */
    public String currentPath = "我的手机/"
            + (BrowseCategoryFragment.storageVolumes.size() == 1 ? "存储卡" : "内部存储")
            + File.separator;

    /**
     * Created in onCreate. It holds either the category entries (loadCategories) or the FileItem
     * list of the current directory.
     */
    SendFileAdapter fileAdapter;

    /**
     * Absolute paths of ticked files, in the order they were ticked. An empty list means the send
     * button shows its disabled look. onClick passes the list as EXTRA_SEND_FILES.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Messages queued on this handler are dropped in onDestroy.
     */
    Handler handler = new SendFileHandler(this);
    /**
     * Gets its visible row range after each listing and is stopped in onDestroy.
     */
    AsyncImageLoader thumbLoader;
    AppNameLoader imageCache;
    ListView fileList;
    private LinearLayout emptyLayout;
    private TextView emptyTipText;

    private QPathLayout pathLayout;

    private Button sendButton;

    /**
     * Key is a filesystem path, already passed through fromPhoneDisplayPath. Value is
     * "position_offset"; for example "12_-35" splits on "_" into row 12 and offset -35.
     */
    private HashMap<String, String> scrollPositions = new HashMap<String, String>();

    /**
     * Drops hidden files unless the "need_to_show_hidden_files" preference is set. Directories and
     * files are collected apart and each group is sorted with sortByNameAscending. Example: dir
     * "x" with files "b" and "a" gives [x, a, b] when the sort orders by name.
     */
    final ArrayList<FileItem> buildFileItems(File[] files) {
        boolean showHidden = CommonPreferences.getInstance().getBoolean(
                "need_to_show_hidden_files",
                false);
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        ArrayList<FileItem> dirItems = new ArrayList<FileItem>();
        for (File file : files) {
            if (!showHidden && FileUtils.isHiddenFile(file)) {
                continue;
            }
            if (file.isDirectory()) {
                dirItems.add(new FileItem(file));
            } else {
                fileItems.add(new FileItem(file));
            }
        }
        BrowseBaseFragment.sortByNameAscending(fileItems);
        BrowseBaseFragment.sortByNameAscending(dirItems);
        // Files are appended after directories, so every directory comes before every file.
        dirItems.addAll(fileItems);
        // Re-applies ticks, so files chosen earlier stay checked after the list is rebuilt.
        restoreSelection(dirItems);
        return dirItems;
    }

    private void scrollToPositionDelayed(final int pos, final int top) {
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread. ListPositionRestorer runs 80 ms later.
        new Handler().postDelayed(new ListPositionRestorer(this,pos,top), 80);
    }

    /**
     * A position outside the adapter's item list is ignored. Otherwise the item's flag, its check
     * icon and selectedPaths are all updated together.
     */
    private void toggleItemSelection(final int position, final View itemView) {
        ArrayList<FileItem> items = fileAdapter.getFileItems();
        if (position < 0 || position >= items.size()) {
            return;
        }
        FileItem item = items.get(position);
        item.setSelected(!item.getSelected());
        ((ImageView) itemView.findViewById(R.id.file_selected_icon))
                .setImageResource(item.getSelected() ? R.drawable.blue_selected
                        : R.drawable.blue_unselected);
        if (item.getSelected()) {
            // Checked before the add, so the button changes look only on the step from zero to one
            // ticked file.
            if (selectedPaths.isEmpty()) {
                sendButton.setBackgroundResource(R.drawable.reg_login_button);
                sendButton.setTextColor(getResources().getColor(R.color.white));
            }
            selectedPaths.add(item.getFile().getAbsolutePath());
        } else {
            removeSelectedPath(item.getFile().getAbsolutePath());
            // The last tick removed returns the button to its disabled look.
            if (selectedPaths.isEmpty()) {
                disableSendButton();
            }
        }
    }

    /**
     * Removes only the first equal entry. A path that is not in the list leaves it unchanged.
     */
    private void removeSelectedPath(String path) {
        try {
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equals(path)) {
                    selectedPaths.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveScrollPosition(String fullPath, int position, int offset) {
	// Converted so the key matches what restoreScrollPosition looks up.
	String nFullPath = FileUtils.fromPhoneDisplayPath(fullPath);
        scrollPositions.put(nFullPath, position + "_"
                + offset);
    }

    /**
     * For each selected path, marks the first item with the same absolute path. Paths not in this
     * listing are ignored, and flags are never cleared here.
     */
    private void restoreSelection(ArrayList<FileItem> items) {
        Iterator<String> iterator = selectedPaths.iterator();
        while (iterator.hasNext()) {
            String selected = iterator.next();
            for (FileItem fileItem : items) {
                if (fileItem.getFile().getAbsolutePath().equals(selected)) {
                    fileItem.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * A null list is treated as empty. If the adapter ends up with no rows, the empty layout is
     * shown. Otherwise thumbnails load for the rows now on screen, and any saved scroll position
     * for fullPath is applied.
     */
    final void showFileList(ArrayList<FileItem> fileItems, String fullPath) {
	if (fileItems == null) {
	    fileItems = new ArrayList<FileItem>();
	}
        fileAdapter.setFileItems(fileItems);
        fileAdapter.notifyDataSetChanged();
        if (fileAdapter.getCount() == 0) {
            StringUtil.setRandomSymbolText(emptyTipText);
            emptyLayout.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
        } else {
            int firstVisible = fileList.getFirstVisiblePosition();
            int lastVisible = fileList.getLastVisiblePosition();
            // Example: with 10 rows and a reported last position of 10, the range ends at 9.
            if (lastVisible >= fileList.getCount()) {
                lastVisible = fileList.getCount() - 1;// keep the range inside the list
            }
            thumbLoader.setVisibleRange(firstVisible, lastVisible);
            thumbLoader.resume();
            emptyLayout.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
        }
        // Passing -1 for both values makes restoreScrollPosition use the entry saved for this
        // path, if there is one.
        restoreScrollPosition(FileUtils.fromPhoneDisplayPath(fullPath), -1, -1);
    }

    /**
     * Returns the path the view actually ended on, which may differ from the argument. It falls
     * back to ROOT_PATH when getFileStatusCode reports 101 or 103, or when listFiles returns null.
     * Callers assign the result to currentPath.
     */
    final String navigateTo(String path) {
        String fullPath = path;
        // At the category root the adapter shows categories instead of a directory listing, and
        // the path bar is hidden.
        if ("我的手机/".equals(fullPath)) {
            currentPath = FileUtils.toPhoneDisplayPath(fullPath);
            fullPath = currentPath;
            emptyLayout.setVisibility(View.GONE);
            pathLayout.setVisibility(View.GONE);
            fileAdapter.loadCategories();
            fileAdapter.notifyDataSetChanged();
            fileList.setVisibility(View.VISIBLE);
        } else {
            // From here on fullPath is a filesystem path. That is also the form returned to the
            // caller.
            fullPath = FileUtils.fromPhoneDisplayPath(fullPath);
            int returnCode = FileUtils.getFileStatusCode(new File(fullPath));
            if (returnCode == 101
                    || returnCode == 103) {
                AndroidUtils.showToast(this, R.string.tip_dir_cant_list);
                fullPath = AppConstants.ROOT_PATH;
            }
            File dir = new File(fullPath);
            // For status 102 the empty view and the path bar are shown, and no listing is made.
            if (returnCode == 102) {
                StringUtil.setRandomSymbolText(emptyTipText);
                emptyLayout.setVisibility(View.VISIBLE);
                fileList.setVisibility(View.GONE);
                pathLayout.setPath(FileUtils.toPhoneDisplayPath(fullPath));
                pathLayout.setVisibility(View.VISIBLE);
            } else {
                File[] files = dir.listFiles();
                if (files == null) {
                    AndroidUtils.showToast(this, R.string.tip_dir_cant_list);
                    fullPath = AppConstants.ROOT_PATH;
                } else {
                    // More than 300 entries: the list is cleared and a loading text is shown while
                    // FileListLoader works on its own thread. Smaller directories are built and
                    // shown straight away.
                    if (files.length > 300) {
                        fileAdapter.setFileItems(new ArrayList<FileItem>());
                        fileAdapter.notifyDataSetChanged();
                        emptyTipText.setText(R.string.data_loading);
                        emptyLayout.setVisibility(View.VISIBLE);
                        fileList.setVisibility(View.GONE);
                        new Thread(new FileListLoader(this, files)).start();
                    } else {
                        ArrayList<FileItem> fileItems = buildFileItems(files);
                        showFileList(fileItems, fullPath);
                    }
                    pathLayout.setPath(FileUtils.toPhoneDisplayPath(fullPath));
                    pathLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        return fullPath;
    }

    /**
     * Finds the title, empty-state views, send button, path bar and list. Registers this activity
     * as their click, item-click and scroll listener, with a new SendFileAdapter.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.dragonfly_select_file);
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        emptyTipText = (TextView) findViewById(R.id.empty_tip);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        if (!SdCardUtils.isMounted()) {
            emptyTipText.setText(R.string.no_sdcard);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        pathLayout = (QPathLayout) findViewById(R.id.qpath_layout);
        pathLayout.setSearchButtonVisible(false);
        pathLayout.setSearchCallback(new SendFileListener(this));

        fileList = (ListView) findViewById(R.id.file_list);
        fileAdapter = new SendFileAdapter(this, this);

        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
        fileList.setOnScrollListener(this);
    }

    /**
     * Non-negative pos and offset scroll straight there. Otherwise a saved entry for fullPath is
     * used and then removed, so it applies once. Example: a stored "3_0" scrolls to row 3 with
     * offset 0 and deletes the key.
     */
    private void restoreScrollPosition(String fullPath, int pos, int offset) {
        if (pos >= 0 && offset >= 0) {
            scrollToPositionDelayed(pos, offset);
        } else if (scrollPositions.containsKey(fullPath)) {
            String position = scrollPositions.get(fullPath)
                    .toString();
            String[] array = position.split("_");
            scrollToPositionDelayed(Integer.valueOf(array[0]),
                    Integer.valueOf(array[1]));
            scrollPositions.remove(fullPath);
        }
    }

    /**
     * Shows the category view and returns its argument unchanged.
     */
    private String showFileListView(final String pathNew) {
        emptyLayout.setVisibility(View.GONE);
        pathLayout.setVisibility(View.GONE);
        fileAdapter.loadCategories();
        fileAdapter.notifyDataSetChanged();
        fileList.setVisibility(View.VISIBLE);
        return pathNew;
    }

    /**
     * At the category root this goes back to DragonflyActivity. Anywhere else it opens the parent
     * directory and clears every tick.
     */
    private void handleBackNavigation() {
        // currentPath may be in filesystem form after navigateTo. Converting it lets the root
        // comparison match.
        if (currentPath.startsWith("/")) {
            currentPath = FileUtils.toPhoneDisplayPath(currentPath);
        }
        if ("我的手机/".equals(currentPath)) {
            startActivity(new Intent(this, DragonflyActivity.class));
            finish();
        } else {
            currentPath = navigateTo(FileUtils.getParentDirectory(currentPath));
            selectedPaths.clear();
            disableSendButton();
        }
    }

    private void enableSendButton() {
        sendButton.setBackgroundResource(R.drawable.reg_login_button);
        sendButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void restoreScrollForPath(String fullPath) {
	String nFullPath = FileUtils.fromPhoneDisplayPath(fullPath);
        restoreScrollPosition(nFullPath, -1, -1);
    }

    /**
     * Changes only the look. onClick still checks selectedPaths before sending.
     */
    final void disableSendButton() {
        sendButton.setBackgroundResource(R.drawable.search_input);
        sendButton.setTextColor(getResources().getColor(R.color.dark8));
    }

    /**
     * Keeps only entries whose key does not start with prefix, by plain string comparison. For
     * example, prefix "/a" also removes "/ab/x".
     */
    private void removeScrollPositionsUnder(String prefix) {
        HashMap<String, String> filtered = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : scrollPositions.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(prefix)) {
                filtered.put(key, entry.getValue());
            }
        }
        scrollPositions.clear();
        scrollPositions.putAll(filtered);
    }

    private void refreshVisibleThumbnails() {
        int pos = fileList.getFirstVisiblePosition();
        int d = fileList.getLastVisiblePosition();
        // Same clamp as in showFileList, so the range never passes the last row.
        if (d >= fileList.getCount()) {
            d = fileList.getCount() - 1;// keep the range inside the list
        }
        thumbLoader.setVisibleRange(pos, d);
        thumbLoader.resume();
    }

    /**
     * When storage is not mounted nothing is listed, and the message set in onCreate stays.
     */
    public final void loadCurrentDirectory() {
        if (SdCardUtils.isMounted()) {
            navigateTo(currentPath);
        }
    }
    
    /**
     * The intent to SendQRActivity sets no action, so that activity reads EXTRA_SEND_FILES through
     * its empty-action branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.left_btn:
            intent = new Intent(this, DragonflyActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.send_btn:
            if (selectedPaths.isEmpty()) {
                AndroidUtils.showToast(this, R.string.dragonfly_select_no_file_tip);
            } else {
                intent = new Intent(this, SendQRActivity.class);
                intent.putStringArrayListExtra(EXTRA_SEND_FILES, selectedPaths);
                startActivity(intent);
                finish();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The thumbnail loader is made before loadCurrentDirectory, because showFileList uses it. The
     * directory load comes last, since navigateTo needs the views and the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dragonfly_send_selectfile);

        thumbLoader = new AsyncImageLoader();
        thumbLoader.resumeAndEnsurePool();
        imageCache = new AppNameLoader();
        ((TextView) findViewById(R.id.title_text)).setText(R.string.dragonfly_select_file);
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        emptyTipText = (TextView) findViewById(R.id.empty_tip);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        if (!SdCardUtils.isMounted()) {
            emptyTipText.setText(R.string.no_sdcard);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        pathLayout = (QPathLayout) findViewById(R.id.qpath_layout);
        pathLayout.setSearchButtonVisible(false);
        pathLayout.setSearchCallback(new SendFileListener(this));

        fileList = (ListView) findViewById(R.id.file_list);
        fileAdapter = new SendFileAdapter(this, this);

        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
        fileList.setOnScrollListener(this);

        loadCurrentDirectory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thumbLoader.stop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * At the category root a tap opens the tapped entry. Elsewhere a directory tap opens it only
     * while nothing is ticked. Any other tap toggles the tick. The target path is currentPath plus
     * the row's shown name plus a separator.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long arg3) {
        boolean isCategory = "我的手机/".equals(FileUtils.toPhoneDisplayPath(currentPath));
        if (!isCategory) {
            List<FileItem> items = fileAdapter.getFileItems();
            if (items == null || items.size() < 0 || items.size() <= position)
                return;
        }
        SendViewHolder holder = (SendViewHolder) itemView.getTag();
        // Groups as isCategory || (isDirectory && selectedPaths.isEmpty()).
        if (isCategory || holder.isDirectory && selectedPaths.isEmpty()) {
            String fullPath = FileUtils.fromPhoneDisplayPath(new StringBuilder(currentPath)
                            .append(holder.name.getText()).append(File.separator)
                            .toString());
            File t = new File(fullPath);
            //handle directory navigation
            if (t.isDirectory() && selectedPaths.isEmpty()) {
                String prevPath = currentPath;
                int firstVisible = fileList.getFirstVisiblePosition();
                // getChildAt(0) is the first row on screen, and at least one row exists because
                // one was just tapped.
                int scrollOffset = fileList.getChildAt(0).getTop();
                // Saves where the parent was scrolled and schedules the new directory to open at
                // the top.
                saveScrollPosition(prevPath, firstVisible, scrollOffset);
                restoreScrollPosition(fullPath, 0, 0);
                currentPath = navigateTo(fullPath);
            }
        } else {
            toggleItemSelection(position, itemView);
        }
    }

    /**
     * Back is always consumed, even when storage is unmounted and nothing happens. Search is
     * consumed too. Other keys return false and do not reach super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (SdCardUtils.isMounted()) {
                if (currentPath.startsWith("/")) {
                    currentPath = FileUtils.toPhoneDisplayPath(currentPath);
                }
                if ("我的手机/".equals(currentPath)) {
                    startActivity(new Intent(this, DragonflyActivity.class));
                    finish();
                } else {
                    currentPath = navigateTo(FileUtils.getParentDirectory(currentPath));
                    selectedPaths.clear();
                    disableSendButton();
                }
            }
            isHandled = true;
            break;
        case KeyEvent.KEYCODE_SEARCH:
            isHandled = true;
            break;
        default:
            break;
        }
        return isHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int state) {
    }
}
