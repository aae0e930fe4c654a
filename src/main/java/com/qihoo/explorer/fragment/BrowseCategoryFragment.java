package com.qihoo.explorer.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.adapter.CategoryGalleryAdapter;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.adapter.CategoryVideoAdapter;
import com.qihoo.explorer.adapter.CategoryListAdapter;
import com.qihoo.explorer.appfile.AppFileList;
import com.qihoo.explorer.appfile.AppListAdapter;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.clean.FileCleanActivity;
import com.qihoo.explorer.cloud.ChoosePathActivity;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.task.FileCopyTask;
import com.qihoo.explorer.task.FileMoveTask;
import com.qihoo.explorer.task.FileRenameTask;
import com.qihoo.explorer.task.FileReadZipListTask;
import com.qihoo.explorer.task.FileUnZipTask;
import com.qihoo.explorer.task.OpenZipFileTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.task.ZipFileTask;
import com.qihoo.explorer.transport.SendQRActivity;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FeichuanLauncher;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MediaIndexer;
import com.qihoo.explorer.util.MenuActions;
import com.qihoo.explorer.util.NetworkUtils;
import com.qihoo.explorer.util.ScrollPosition;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageStats;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.view.CapacityAreaLayout;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.FilePropertyDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.NameConflictDialog;
import com.qihoo.explorer.view.NameInputDialog;
import com.qihoo.explorer.view.OperationType;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.ProgressDialog3;
import com.qihoo.explorer.view.QGridView;
import com.qihoo.explorer.view.QListView;
import com.qihoo.explorer.view.QPathLayout;
import com.qihoo.explorer.view.SearchState;
import com.qihoo.explorer.view.SelectPathDialog;
import com.qihoo.explorer.view.ZipCompleteDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BrowseCategoryFragment extends BrowseBaseFragment implements View.OnClickListener {
    /**
     * Combined storage figures for all volumes, computed in onCreate by SdCardUtils.sumStorage
     * from storageVolumes.
     */
    public static StorageStats storageInfo;
    /**
     * Volumes listed in onCreate. showGuideView shows the first two in the capacity areas and
     * checks every volume for high usage; refreshCapacityVisibility shows one area per volume, up
     * to two.
     */
    public static ArrayList<StorageVolume> storageVolumes;
    public static final String tagLabel = "A";
    public static final String logTag = "BrowseCategoryFragment";
    /**
     * Action registered with refreshReceiver in onCreate and unregistered in onDestroy, so other
     * components can ask this fragment to refresh while it exists.
     */
    public static final String refreshBroadcastAction = "com.qihoo.explorer.fragment.BROADCAST_REFRESH_UI";
    public static final int refreshWhat = 1;
    /**
     * Null at the guide root; navigateBack, handleBackPress and onResume set it back to null
     * whenever currentPath returns to "/".
     */
    public static FileCategory2 currentCategory;
    /**
     * Display path of what is shown. "/" is the guide root; rebuildBreadcrumb sets it to
     * "/<category name>/[sub/]" with a trailing separator, and refreshPathBar swaps the first "/"
     * for myPhoneLabel when showing it.
     */
    public static String currentPath = "/";
    /**
     * Filesystem path behind the current archive or app-folder listing. Going back takes its
     * parent one level at a time, alongside currentPath.
     */
    public static String currentDir = "/";
    /**
     * Album shown in the image category. getAlbumPath only uses it while currentPath is an SD card
     * sub path, and going back out of an album sets it to null.
     */
    public static String albumPath = null;
    /**
     * Gates three things: getAlbumPath's fallback for an emptied album, the per-category cleanup
     * and rescan when leaving a category, and renaming from the popup menu.
     */
    public static boolean scanFinished = false;
    public static HashSet<String> selectedImagePaths = new HashSet<String>();
    public static List<FileItem> fileItemCache = new ArrayList<FileItem>();
    /**
     * Static, so the cache is shared by every instance of this fragment and outlives any single
     * view.
     */
    public static HashMap<String, List<FileItem>> fileItemsByPath = new HashMap<String, List<FileItem>>();
    /**
     * Per-category selections. Leaving a category after the scan has finished removes its entry,
     * and a non-empty entry first marks that category's FileCategory as clicked.
     */
    public static HashMap<FileCategory2, List<String>> selectedPathsByCategory = new HashMap<FileCategory2, List<String>>();
    public static HashMap<FileCategory2, FileCategory> categoryInfoMap = new HashMap<FileCategory2, FileCategory>();
    /**
     * Categories whose files are shown through fileListAdapter. Select-all, exitSelectMode and
     * cancelEdit consult this list to decide which adapter to update; APPFILE_SUB also uses
     * fileListAdapter in showCategoryContent but is not listed here.
     */
    public static List<FileCategory2> listStyleCategories = Arrays.asList(new FileCategory2[]{FileCategory2.APK, FileCategory2.ARCHIVE, FileCategory2.DOCUMENT, FileCategory2.AUDIO, FileCategory2.DOWNLOAD});
    public CategoryListAdapter fileListAdapter;
    public CategoryGuideAdapter guideAdapter;
    public CategoryGalleryAdapter galleryAdapter;
    public CategoryVideoAdapter videoAdapter;
    /**
     * Filled in onCreate from AndroidUtils.getDisplayInfo; its position value is divided by the
     * column counts below to size the gallery and video columns.
     */
    public ScrollPosition screenMetrics;
    ImageView scanningProgress;
    AnimationDrawable scanningAnimation;
    private ImageView zipIcon;
    private TextView zipText;
    ProgressDialog2 copyDialog;
    ProgressDialog2 moveDialog;
    ProgressDialog2 deleteDialog;
    ProgressDialog2 renameDialog;
    ProgressDialog2 unzipDialog;
    ProgressDialog3 zipDialog;
    private CapacityAreaLayout capacityArea1;
    private CapacityAreaLayout capacityArea2;
    private Button cleanButton;
    private Button newButton;
    private Button refreshButton;
    private Button sortButton;
    private Button settingButton;
    private Button selectAllButton;
    private Button selectNothingButton;
    AsyncImageLoader imageLoader;
    private AppFileList appListLoader;
    public boolean viewCreated = false;
    /**
     * With a position value of 1080 the gallery columns are 1080 / 3 = 360 each, and that width is
     * also the gallery's thumbnail size.
     */
    private final int galleryColumns = 3;
    /**
     * With the same 1080 value each video column is 540 wide, passed to videoAdapter as its item
     * size.
     */
    private final int videoColumns = 2;
    /**
     * Id of the current archive listing task, set by browsePath; -1 until the first listing. The
     * listing callbacks ignore any message whose arg2 differs, and going back, pausing, destroying
     * or a selection change cancel this task.
     */
    int loadRequestId = -1;
    private RefreshReceiver refreshReceiver = new RefreshReceiver(this, (byte) 0);
    /**
     * Album directory and grid scroll offset restored when going back from an album to the album
     * list.
     */
    String lastDirPath = null;
    int lastScrollPosition = 0;
    /**
     * Lets showGuideView tell the first guide display apart; MainActivity.openedFromIntentCategory
     * is cleared only on later displays.
     */
    private boolean isFirstShow = true;
    /**
     * Paths to copy or move without a new name, taken from the "unRename" list of a conflict
     * check. onPasteFinished merges pendingUnrenamedPaths into it and hands it to the task, and
     * showCopyDialog and showMoveDialog clear all three pending lists.
     */
    List<String> pendingSourcePaths = new ArrayList<String>();
    List<String> pendingNewNames = new ArrayList<String>();
    List<String> pendingUnrenamedPaths = new ArrayList<String>();
    /**
     * Receives task progress and results for this fragment; onDestroy removes everything still
     * queued on it.
     */
    Handler handler = new CategoryMessageHandler(this);
    /**
     * Attached to the scanning indicator only when the "is_auto_scan_option" preference is true,
     * which is also its default.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new AnimatedPreDrawListener(this);

    /**
     * Shows the current category. If a search is running it only hides the action bar and finishes
     * the search; otherwise it hides the guide-only widgets and picks one view by category. Images
     * are shown in audioGridView, which is bound to the gallery_grid id.
     */
    final void showCategoryContent() {
        if (pathLayout != null && pathLayout.getSearchState() == SearchState.Searching) {
            showActionBar(false);
            pathLayout.finishSearch();
        } else {
            showActionBar(true);
            // The clean button and its parent container are both hidden; showGuideView shows the
            // container again and decides the button from volume usage.
            cleanButton.setVisibility(View.GONE);
            ((View) cleanButton.getParent()).setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            if (FileCategory2.IMAGE == currentCategory) {
                categoryGridView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                videoGridView.setVisibility(View.GONE);
                audioGridView.setVisibility(View.VISIBLE);
                // Show images from album path, or all images if not set
                galleryAdapter.loadDirectory(getAlbumPath());
                // getAlbumPath may also have reset currentPath, so the breadcrumb below is
                // computed after the load.
                galleryAdapter.notifyDataSetChanged();
                scrollGridTo(0);
                // Update the breadcrumb when inside an album
                rebuildBreadcrumb(isSdCardSubPath(currentPath) ? FileUtils.getParentName(currentPath) : "");
            } else if (FileCategory2.VIDEO == currentCategory) {
                categoryGridView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                audioGridView.setVisibility(View.GONE);
                videoGridView.setVisibility(View.VISIBLE);
                videoAdapter.reloadCategory();
                videoAdapter.notifyDataSetChanged();
                // The video grid always returns to the top on entry, with no saved offset.
                scrollGridTo(0);
            } else if (FileCategory2.APK == currentCategory || FileCategory2.ARCHIVE == currentCategory || FileCategory2.AUDIO == currentCategory || FileCategory2.DOCUMENT == currentCategory || FileCategory2.DOWNLOAD == currentCategory || FileCategory2.APPFILE_SUB == currentCategory) {
                categoryGridView.setVisibility(View.GONE);
                videoGridView.setVisibility(View.GONE);
                audioGridView.setVisibility(View.GONE);
                // The APPFILE branch puts an AppListAdapter on listView, so a list category opened
                // afterwards must restore fileListAdapter and its click listener before loading.
                if (listView.getAdapter() instanceof AppListAdapter) {
                    listView.setAdapter(fileListAdapter);
                    listView.setOnItemClickListener(new FileItemClickListener(this));
                }
                fileListAdapter.loadCategory();
                fileListAdapter.notifyDataSetChanged();
                // Chooses between list, grid and the empty layout from the loaded count and the
                // current show style.
                updateFileListVisibility();
            } else if (FileCategory2.APPFILE == currentCategory) {
                categoryGridView.setVisibility(View.GONE);
                videoGridView.setVisibility(View.GONE);
                audioGridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The app-file list hides the bottom action bar and the search button of the path
                // bar.
                actionBarLayout.setVisibility(View.GONE);
                pathLayout.setSearchButtonVisible(false);
                // Show app install tips if the user hasn't dismissed it
                if (!"y".equalsIgnoreCase(CommonConfigPrefs.getInstance().getString("tips_read"))) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // The loader is created once and reused on later visits; initView and loadAppList
                // run on each visit.
                if (appListLoader == null) {
                    appListLoader = new AppFileList(this);
                }
                appListLoader.initView();
                appListLoader.loadAppList(activity);
            }
            // Every branch above hides categoryGridView, so this leaves both capacity areas hidden
            // whenever a category is shown.
            refreshCapacityVisibility();
        }
    }

    /**
     * Returns the album to show, or "" for all images. Outside an SD card sub path it is always
     * "". When the scan has finished and the album has no cached items (for example after its last
     * image was deleted), currentPath is moved back to pictureLabel and "" is returned.
     */
    static String getAlbumPath() {
        String albumPathLocal = isSdCardSubPath(currentPath) ? albumPath : "";
        if (scanFinished && ! TextUtils.isEmpty(albumPathLocal) && MediaFileUtils.getCachedItems(albumPathLocal).size() == 0) {
            currentPath = AppConstants.pictureLabel;
            albumPathLocal = "";
        }
        return albumPathLocal;
    }

    /**
     * Empty adapter: both file views are hidden and noSdCardLayout (the empty_layout view) is
     * shown instead. Otherwise list or grid is chosen by FileShowStyle and scrolled back to the
     * first item.
     */
    final void updateFileListVisibility() {
        if (fileListAdapter.getCount() <= 0) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noSdCardLayout.setVisibility(View.VISIBLE);
            return;
        }
        noSdCardLayout.setVisibility(View.GONE);
        if (FileShowStyle.checkCurShowIsList()) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            scrollListTo(0, 0);
        } else {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            scrollGridTo(0);
        }
    }

    /**
     * Loads a folder under an app's file category. A path ending with apkFileLabel switches to the
     * APPFILE list; a path ending with the category's app label plus "/" is that category's root
     * and is redrawn through refreshCurrentView; any other path lists currentDir directly. The
     * second test expects categoryInfoMap to hold an entry for currentCategory.
     */
    final void loadAppFileDir() {
        if (currentPath.endsWith(AppConstants.apkFileLabel)) {
            currentCategory = FileCategory2.APPFILE;
            noSdCardLayout.setVisibility(View.GONE);
            refreshCurrentView();
        } else if (currentPath.endsWith(categoryInfoMap.get(currentCategory).appInfo.label + "/")) {
            refreshCurrentView();
        } else {
            // Paths that still start with "/" get myPhoneLabel in place of that first separator,
            // so the path bar shows the phone prefix.
            if (! currentPath.startsWith(AppConstants.myPhoneLabel)) {
                currentPath = currentPath.replaceFirst(File.separator, AppConstants.myPhoneLabel);
            }
            // listFiles gives null when currentDir is not a readable directory; null and an empty
            // folder both reach the else branch with an empty list.
            File[] files = new File(currentDir).listFiles();
            ArrayList<FileInfo> appItems = new ArrayList<FileInfo>();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    // One FileInfo per entry with its parent path, name, byte length, modification
                    // time and directory flag.
                    appItems.add(new FileInfo(file.getParent(), file.getName(), file.length(), file
                            .lastModified(), file.isDirectory()));
                }
                fileListAdapter.replaceItems(appItems);
                fileListAdapter.notifyDataSetChanged();
                updateFileListVisibility();
                updatePath(currentPath);
            } else {
                // With no entries, updateFileListVisibility sees a count of zero and shows
                // noSdCardLayout.
                fileListAdapter.replaceItems(appItems);
                updateFileListVisibility();
            }
        }
    }

    /**
     * The branch order matters. The gallery sub-directory check comes before the archive check,
     * and both come before APPFILE_SUB, so an archive opened from an album still returns to the
     * album list. handleBackPress(int) repeats the same steps inline.
     */
    private void navigateBack() {
        // Stops any archive listing still running so it does not keep working for a view being
        // left.
        TaskManager.getInstance().cancelTask(loadRequestId);
        if (isSdCardSubPath(currentPath)) {
            // Leaving an album: the album list is reloaded from the parent path and scrolled back
            // to where it was, then thumbnails restart for the rows now visible.
            MediaFileUtils.removeImageFromCategory(lastDirPath);
            currentPath = FileUtils.getParentDirectory(currentPath);
            albumPath = null;
            galleryAdapter.loadDirectory(currentPath);
            galleryAdapter.notifyDataSetChanged();
            scrollGridTo(lastScrollPosition);
            loadVisibleThumbnails();
            refreshPathBar();
        } else if (ArchiveUtils.isZipFile(currentDir)) {
            // Inside an archive both paths go up one level. Reaching compressPackLabel means the
            // archive category root, shown as a plain category list; any deeper level is listed
            // again.
            currentPath = FileUtils.getParentDirectory(currentPath);
            currentDir = FileUtils.getParentDirectory(currentDir);
            if (! AppConstants.compressPackLabel.equals(currentPath)) {
                navigateToPath(currentPath, currentDir);
            } else {
                rebuildBreadcrumb("");
                showCategoryContent();
            }
        } else if (FileCategory2.APPFILE_SUB == currentCategory) {
            currentPath = FileUtils.getParentDirectory(currentPath);
            currentDir = FileUtils.getParentDirectory(currentDir);
            loadAppFileDir();
        } else {
            // Cleanup only happens after the scan has finished; the category is then rescanned
            // asynchronously before the guide is shown.
            if (scanFinished) {
                if (selectedPathsByCategory.containsKey(currentCategory)) {
                    if (selectedPathsByCategory.get(currentCategory).size() > 0 && categoryInfoMap.containsKey(currentCategory)) {
                        categoryInfoMap.get(currentCategory).clicked = true;
                    }
                    selectedPathsByCategory.remove(currentCategory);
                }
                if (FileCategory2.IMAGE == currentCategory) {
                    selectedImagePaths.clear();
                }
                AppUtils.scanCategoryAsync(currentCategory);
            }
            currentCategory = null;
            currentPath = "/";
            refreshPathBar();
            showGuideView();
        }
    }

    /**
     * Shows the guide grid and hides every file view. The clean button appears only when some
     * volume is more than 80% used, and the first two volumes fill the capacity areas.
     */
    final void showGuideView() {
        // On the first guide display the flag set by MainActivity is kept; any later display
        // clears it.
        if (! isFirstShow && MainActivity.openedFromIntentCategory) {
            MainActivity.openedFromIntentCategory = false;
        }
        noSdCardLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        videoGridView.setVisibility(View.GONE);
        audioGridView.setVisibility(View.GONE);
        categoryGridView.setVisibility(View.VISIBLE);
        ((View) cleanButton.getParent()).setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        boolean highUsage = false;
        for (StorageVolume info : storageVolumes) {
            // Example: a volume of 64,000,000,000 bytes with 52,000,000,000 used exceeds
            // 51,200,000,000 (80%), so the clean button is shown.
            if (info.usedBytes > info.totalBytes * 0.8) {
                highUsage = true;
                break;
            }
        }
        cleanButton.setVisibility(highUsage ? View.VISIBLE : View.GONE);
        refreshCapacityVisibility();
        // DelayedShowTask runs half a second later on handler; onDestroy removes it if it has not
        // run yet.
        handler.postDelayed(new DelayedShowTask(this), 500L);
        // A third or later volume is not shown in a capacity area.
        if (storageVolumes.size() > 0) {
            capacityArea1.updateCapacity(storageVolumes.get(0));
        }
        if (storageVolumes.size() > 1) {
            capacityArea2.updateCapacity(storageVolumes.get(1));
        }
        if (isFirstShow) {
            isFirstShow = false;
        }
        showActionBar(false);
    }

    /**
     * Restarts thumbnail loading for the rows visible in audioGridView. Example: 10 items with a
     * reported last position of 12 gives the range 0 to 9. The same range is passed to the video
     * thumbnail loader.
     */
    final void loadVisibleThumbnails() {
        int firstVisible = audioGridView.getFirstVisiblePosition();
        int lastVisible = audioGridView.getLastVisiblePosition();
        if (lastVisible >= audioGridView.getCount()) {
            lastVisible = audioGridView.getCount() - 1;
        }
        imageLoader.setVisibleRange(firstVisible, lastVisible);
        imageLoader.resume();
        videoAdapter.getThumbnailLoader().setVisibleRange(firstVisible, lastVisible);
        videoAdapter.getThumbnailLoader().resume(false);
    }

    /**
     * Replaces copiedPaths with the path of every item in the gallery adapter, whether or not the
     * item is selected.
     */
    void collectSelectedImagePaths() {
        copiedPaths.clear();
        for (FileItem item : galleryAdapter.getItems()) {
            copiedPaths.add(item.getFile().getAbsolutePath());
        }
    }

    void hideBottomToolbar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * The copy target picker starts at the SD card root; CategoryFilterListener receives the
     * chosen path. onClick builds the same dialog inline for the copy buttons.
     */
    private void showCopyTargetDialog() {
        popupWindow.dismiss();
        SelectPathDialog dirDialog = new SelectPathDialog(activity, AppConstants.sdcardRoot);
        dirDialog.setPathListener(new CategoryFilterListener(this));
        dirDialog.show();
    }

    /**
     * Same picker for moving; the chosen path goes to PathCheckListener.
     */
    private void showMoveTargetDialog() {
        popupWindow.dismiss();
        SelectPathDialog dirDialog = new SelectPathDialog(activity, AppConstants.sdcardRoot);
        dirDialog.setPathListener(new PathCheckListener(this));
        dirDialog.show();
    }

    /**
     * Sends the selection through FileUtils.openFiles. Any directory in the selection, or no
     * readable file, stops with a toast; the selection is cleared only when openFiles returns
     * true, so a failed send keeps it.
     */
    private void sendSelectedFiles() {
        // 分享
        popupWindow.dismiss();
        ArrayList<FileItem> sendList = new ArrayList<FileItem>();
        for (String path : selectedPaths) {
            sendList.add(new FileItem(new File(path)));
        }
        if (!AppUtils.noDirectories(sendList)) {
            AndroidUtils.showToast(activity, R.string.cant_dir_send);
        } else if (!AppUtils.hasReadableFile(selectedPaths)) {
            AndroidUtils.showToast(activity, R.string.selected_file_cant_read);
        } else if (FileUtils.openFiles(activity, sendList)) {
            cancelEdit();
        }
    }

    /**
     * Renames a single selected item; more than one shows a toast. The file must be both readable
     * and writable. The input dialog starts with the current name, is scoped to the parent folder,
     * and FileRenameListener is given the original File.
     */
    private void renameSelectedFile() {
        // 重命名
        popupWindow.dismiss();
        if (selectedPaths.size() > 1) {
            AndroidUtils.showToast(activity, R.string.only_one_item_rename);
        } else {
            File file = new File(selectedPaths.get(0));
            if (!file.canRead() || !file.canWrite()) {
                AndroidUtils.showToast(activity, R.string.selected_file_cant_write);
            } else {
                FileType kind = file.isDirectory() ? FileType.FOLDER : FileType.FILE;
                new NameInputDialog(activity, kind, NavigationMode.Category, file.getParent(), new FileRenameListener(this, file)).setTitle(getString(R.string.rename)).setTip(getString(R.string.input_new_file_name)).setOkText(getString(R.string.modify)).setInitialName(file.getName()).show();
            }
        }
    }

    /**
     * Null or empty selections do nothing; more than one item shows a toast instead of the
     * property dialog.
     */
    private void showFileDetail() {
        // 详情
        popupWindow.dismiss();
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            if (selectedPaths.size() > 1) {
                AndroidUtils.showToast(activity, R.string.only_one_item_detail);
            } else {
                new FilePropertyDialog(activity, new File(selectedPaths.get(0)), new DirectoryChangeListener(this)).show();
            }
        }
    }

    /**
     * The confirm dialog's message comes from getDeleteConfirmMessage; CategoryDataListener
     * receives the user's choice.
     */
    private void confirmDelete() {
        new ConfirmDialog(activity, new CategoryDataListener(this)).setMessage(getDeleteConfirmMessage()).setTitle(getString(R.string.del_file)).setOkText(getString(R.string.del)).show();
    }

    /**
     * Zips the selection into compressDirPath. One item takes its name from
     * ArchiveUtils.buildZipFileName; several items use the category name plus ".zip", or "zip.zip"
     * with no category. The name then goes through FileUtils.getUniqueFileName before startZip,
     * and selection mode ends.
     */
    private void zipSelectedFiles() {
        popupWindow.dismiss();
        ArrayList<String> pathList = new ArrayList<String>(selectedPaths);
        String zipPath;
        if (pathList.size() == 1) {
            zipPath = ArchiveUtils.buildZipFileName(AppConstants.compressDirPath, pathList);
        } else {
            String baseName = currentCategory != null ? String.valueOf(currentCategory) : "zip";
            zipPath = AppConstants.compressDirPath + baseName + ".zip";
        }
        startZip(FileUtils.getUniqueFileName(zipPath), pathList);
        cancelEdit();
    }

    /**
     * Extracts a single selected archive into zipDirPath under the archive's name without its
     * extension. A missing or zero-length file stops with a toast before any task is queued.
     */
    private void unzipSelectedFile() {
        popupWindow.dismiss();
        if (selectedPaths.size() > 1) {
            AndroidUtils.showToast(activity, R.string.only_one_item_detail);
        } else {
            String zipFilePath = selectedPaths.get(0);
            File zipFile = new File(zipFilePath);
            if (!zipFile.exists() || zipFile.length() == 0) {
                AndroidUtils.showToast(activity, R.string.cant_unzip_bad_zip_file);
                return;
            }
            String extractDir = FileUtils.getUniqueFileName(AppConstants.zipDirPath + FileUtils.removeExtension(FileUtils.getFileName(zipFilePath)) + File.separator);
            // The task is submitted before the dialog exists; the dialog only starts tracking it
            // through setType.
            int requestId = TaskManager.getInstance().addTask(new FileUnZipTask(zipFilePath, extractDir));
            zipDialog = new ProgressDialog3(activity, FileUtils.getFileName(zipFilePath), OperationType.UNZIP);
            zipDialog.setType(requestId);
            zipDialog.setUnzipListener(new UnzipTaskCallback(this));
            zipDialog.show();
            // Only selection mode is left here; cancelEdit, with its search resume and view
            // refresh, is not called.
            exitSelectMode();
        }
    }

    /**
     * On any network type other than "wifi" or "unknown" a confirm dialog is shown first, handled
     * by RefreshActionListener; otherwise the upload path picker opens at once.
     */
    private void showUploadChoice() {
        String networkType = NetworkUtils.getNetworkType2();
        if (!"wifi".equals(networkType) && !"unknown".equals(networkType)) {
            new ConfirmDialog(activity, new RefreshActionListener(this)).setMessage(getString(R.string.not_wifi_network)).setTitle(getString(R.string.upload_to_cloud)).setCancelText(getString(R.string.cancel)).setOkText(getString(R.string.backup)).show();
        } else {
            chooseUploadPath();
        }
    }

    /**
     * The selection is expanded through MediaFileUtils.expandPaths and refused above 500 entries.
     * Example: two folders of 300 files each give 600 entries, so only the toast is shown.
     * Otherwise the selected paths go to ChoosePathActivity under "send_paths" with "from" set to
     * the category mode.
     */
    final void chooseUploadPath() {
        if (MediaFileUtils.expandPaths(selectedPaths).size() > 500) {
            AndroidUtils.showToast(activity, getString(R.string.upload_too_many, Integer.valueOf(500)));
        } else {
            popupWindow.dismiss();
            Intent uploadIntent = new Intent(activity, ChoosePathActivity.class);
            uploadIntent.putExtra("send_paths", selectedPaths);
            uploadIntent.putExtra("from", NavigationMode.Category);
            startActivity(uploadIntent);
            cancelEdit();
        }
    }

    /**
     * Posts an empty message with what 1002 to handler, where CategoryMessageHandler receives it.
     */
    void sendRefreshMessage() {
        handler.sendEmptyMessage(1002);
    }

    /**
     * Delete progress message: arg2 is the task id, arg1 the percent and obj the current file
     * name. Messages for any other task, or with the dialog closed, are dropped.
     */
    void updateDeleteProgress(Message msg) {
        int taskId = msg.arg2;
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            int percent = msg.arg1;
            String fileName = String.valueOf(msg.obj);
            deleteDialog.updateProgress(fileName, percent);
        }
    }

    /**
     * The title percent is rewritten only when the new value exceeds the dialog's current
     * progress; the bar and file name update on every matching message. Example: progress 40 and a
     * message of 35 leave the title at 40%.
     */
    void showZipProgressText(Message msg, OperationType type) {
        int taskId = msg.arg2;
        if (zipDialog != null && zipDialog.isShowing() && zipDialog.getType() == taskId) {
            int percent = msg.arg1;
            if (percent > zipDialog.getProgress()) {
                int titleRes = type == OperationType.ZIP ? R.string.zipping : R.string.unzipping;
                zipDialog.setTitle(getString(titleRes) + "  " + percent + "%");
            }
            zipDialog.updateProgress(String.valueOf(msg.obj), percent);
        }
    }

    /**
     * Asks the user how to resolve name conflicts. The dialog names the first conflicting path and
     * the conflict count; SelectionCallback gets the whole list, the operation and the target, and
     * DismissCancelListener handles a cancel. An empty or null list shows nothing.
     */
    void showOperationProgress(PasteMode operation, List<String> sourcePaths, String targetDir) {
        if (sourcePaths != null && !sourcePaths.isEmpty()) {
            NameConflictDialog dialog = new NameConflictDialog(activity, sourcePaths.get(0), sourcePaths.size());
            dialog.setListener(new SelectionCallback(this, sourcePaths, operation, targetDir));
            dialog.setOnCancelListener(new DismissCancelListener(this, targetDir, operation));
            dialog.show();
        }
    }

    /**
     * Opens one entry inside an archive. If the archive file is gone, a 242 message carries its
     * path to handler. Otherwise an OpenZipFileTask is queued and the shared unzip dialog, created
     * once, tracks it starting at 1%.
     */
    void openArchiveEntry(String entryPath, long size) {
        String archiveRoot = ArchiveUtils.getArchivePath(entryPath);
        if (! new File(archiveRoot).exists()) {
            handler.obtainMessage(242, archiveRoot).sendToTarget();
        } else {
            int requestId = TaskManager.getInstance().addTask(new OpenZipFileTask(archiveRoot, entryPath, size));
            if (unzipDialog == null) {
                unzipDialog = new ProgressDialog2(activity);
                unzipDialog.setTitle(getString(R.string.unzipping));
                unzipDialog.setProgressListener(new CopyCancelListener(this));
                unzipDialog.resetProgress();
            }
            unzipDialog.setType(requestId);
            unzipDialog.show();
            unzipDialog.setTitle(getString(R.string.unzipping) + "  1%");
            unzipDialog.updateProgress(getString(R.string.zip_file_opening), 1);
        }
    }

    /**
     * Runs after the conflict dialog closes. Selection mode ends and the category is redrawn;
     * unless cancelled, paths left without a new name are merged into the pending sources and a
     * copy or move task is queued with the chosen new names and a true flag.
     */
    void onPasteFinished(String targetPath, PasteMode operation, boolean isCancelled) {
        exitSelectMode();
        showCategoryContent();
        if (! isCancelled) {
            pendingSourcePaths.addAll(pendingUnrenamedPaths);
            if (!pendingSourcePaths.isEmpty() || !pendingNewNames.isEmpty()) {
                if (PasteMode.Copy == operation) {
                    int requestId = TaskManager.getInstance().addTask(new FileCopyTask(pendingSourcePaths, targetPath, pendingNewNames, true));
                    // showCopyDialog and showMoveDialog clear the pending lists after the task has
                    // been given them.
                    showCopyDialog(requestId);
                } else if (PasteMode.Move == operation) {
                    int requestId = TaskManager.getInstance().addTask(new FileMoveTask(pendingSourcePaths, targetPath, pendingNewNames, true));
                    showMoveDialog(requestId);
                }
            }
        }
    }

    /**
     * FileRenameTask is given the destination first and the source second. The dialog tracks the
     * task through setType and RenameConfirmListener handles its button.
     */
    void startRename(String src, String dst) {
        int taskId = TaskManager.getInstance().addTask(new FileRenameTask(dst, src));
        renameDialog = new ProgressDialog2(activity, true);
        renameDialog.setTitle(activity.getString(R.string.renameing));
        renameDialog.setTitle(activity.getString(R.string.rename));
        renameDialog.setProgressListener(new RenameConfirmListener(this));
        renameDialog.setType(taskId);
        renameDialog.show();
    }

    private void startZip(String zipPath, ArrayList<String> selectedPaths) {
        // Directories are expanded into their child paths, looked up with a trailing separator
        // (listPaths appends it).
        // Files are added as they are.
        ArrayList<String> expandedPaths = new ArrayList<String>();
        for (String path : selectedPaths) {
            if (new File(path).isDirectory()) {
                expandedPaths.addAll(MediaFileUtils.listPaths(String.valueOf(path)));
            } else {
                expandedPaths.add(path);
            }
        }
        // The task gets the expanded list, not the original selection; ZipTaskCallback is given
        // zipPath for the zip dialog's events.
        int requestId = TaskManager.getInstance().addTask(new ZipFileTask(zipPath, expandedPaths, NavigationMode.Category));
        zipDialog = new ProgressDialog3(activity, FileUtils.getFileName(zipPath), OperationType.ZIP);
        zipDialog.setType(requestId);
        zipDialog.setZipListener(new ZipTaskCallback(this, zipPath));
        zipDialog.show();
    }

    /**
     * Starts listing a folder of an archive. The file checked on disk is the archive root, or path
     * itself when getArchivePath gives nothing. A missing file sends a 242 message; a path inside
     * an archive that is itself inside an archive is refused. force is true when navigateToPath
     * passes a directory.
     */
    void browsePath(String path, boolean force) {
        String realPath = ArchiveUtils.getArchivePath(path);
        if (TextUtils.isEmpty(realPath)) {
            realPath = path;
        }
        if (! new File(realPath).exists()) {
            handler.obtainMessage(242, realPath).sendToTarget();
        } else if (ArchiveUtils.isInsideZip(path)) {
            AndroidUtils.showToast(activity, R.string.toast_cant_browse_nested_zip);
        } else {
            // The id is stored so that only this listing's messages update the view.
            loadRequestId = TaskManager.getInstance().addTask(new FileReadZipListTask(path, force));
        }
    }

    /**
     * Delete result: obj is the cancel flag, arg1 the result and arg2 the task id. The view always
     * refreshes. A positive result shows del_detail with that count, -1 shows the cancel toast,
     * and any other value shows success only when not cancelled.
     */
    void onDeleteFinished(Message msg) {
        boolean isCancelled = (Boolean) msg.obj;
        int result = msg.arg1;
        int taskId = msg.arg2;
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            deleteDialog.dismiss();
            cancelEdit();
        }
        refreshCurrentView();
        if (result > 0) {
            AndroidUtils.showToast(getString(R.string.del_detail, result));
        } else if (result == -1) {
            AndroidUtils.showToast(getString(R.string.del_canceled));
        } else if (! isCancelled) {
            AndroidUtils.showToast(R.string.del_suc);
        }
    }

    /**
     * Percent-only update: the bar moves without a file name and the title always shows the new
     * percent.
     */
    void updateZipPercent(Message msg, OperationType type) {
        int taskId = msg.arg2;
        if (zipDialog != null && zipDialog.isShowing() && zipDialog.getType() == taskId) {
            int percent = msg.arg1;
            zipDialog.updateProgress(null, percent);
            int titleRes = type == OperationType.ZIP ? R.string.zipping : R.string.unzipping;
            zipDialog.setTitle(getString(titleRes) + "  " + percent + "%");
        }
    }

    /**
     * Performs the guide-grid setup that onCreateView does inline: adapter, click and long-click
     * listeners, the two capacity areas and the clean button with its HTML label.
     */
    private void initGuideViews(View rootView) {
        categoryGridView = (GridView) rootView.findViewById(R.id.guide_grid);
        guideAdapter = new CategoryGuideAdapter(this);
        categoryGridView.setAdapter(guideAdapter);
        categoryGridView.setOnItemClickListener(new CategoryItemClickListener(this));
        categoryGridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        capacityArea1 = (CapacityAreaLayout) rootView.findViewById(R.id.capacity_area);
        capacityArea2 = (CapacityAreaLayout) rootView.findViewById(R.id.capacity_area2);
        cleanButton = (Button) rootView.findViewById(R.id.clean_now);
        cleanButton.setOnClickListener(this);
        cleanButton.setText(Html.fromHtml(getResources().getString(R.string.clean_now)));
    }

    /**
     * Queues the unzip and shows the zip dialog in UNZIP mode tracking it, like the end of
     * unzipSelectedFile.
     */
    private void startUnzip(String zipFilePath, String extractDir) {
        int requestId = TaskManager.getInstance().addTask(new FileUnZipTask(zipFilePath, extractDir));
        zipDialog = new ProgressDialog3(activity, FileUtils.getFileName(zipFilePath), OperationType.UNZIP);
        zipDialog.setType(requestId);
        zipDialog.setUnzipListener(new UnzipTaskCallback(this));
        zipDialog.show();
    }

    /**
     * obj holds the large files; a null or empty list shows nothing. BatchOperationListener2 is
     * given that list for the confirm dialog.
     */
    void confirmDeleteBigFiles(Message msg) {
        List bigFiles = (List) msg.obj;
        if (bigFiles != null && !bigFiles.isEmpty()) {
            new ConfirmDialog(activity, new BatchOperationListener2(this, bigFiles)).setTitle(getString(R.string.del_big_file)).setMessage(buildDeleteMessage(bigFiles)).setOkText(getString(R.string.del)).show();
        }
    }

    /**
     * Finishes a zip or unzip. With the matching dialog showing it is dismissed and the path bar
     * refreshed; if the result folder is the one being viewed the view just refreshes, otherwise a
     * ZipCompleteDialog offers to jump there. Without a matching dialog a completion toast is
     * shown unless the operation was cancelled.
     */
    void onArchiveFinished(Message msg, OperationType type) {
        int taskId = msg.arg2;
        if (zipDialog != null && zipDialog.isShowing() && zipDialog.getType() == taskId) {
            zipDialog.dismiss();
            pathLayout.refresh();
            ZipCompleteDialog resultDialog = null;
            // For a zip, obj is the new archive path, compared through its parent folder; for an
            // unzip, obj is the extraction folder itself.
            if (zipDialog.getMode() == OperationType.ZIP && !ArchiveUtils.isCompressCancelled()) {
                String zipPath = String.valueOf(msg.obj);
                if (currentPath.equals(FileUtils.getParentDirectory(zipPath))) {
                    refreshCurrentView();
                    return;
                }
                resultDialog = new ZipCompleteDialog(activity, OperationType.ZIP);
                resultDialog.setPath(zipPath);
            } else if (zipDialog.getMode() == OperationType.UNZIP && !ArchiveUtils.isExtractCancelled()) {
                String extractPath = String.valueOf(msg.obj);
                if (currentPath.equals(extractPath)) {
                    refreshCurrentView();
                    return;
                }
                resultDialog = new ZipCompleteDialog(activity, OperationType.UNZIP);
                resultDialog.setPath(extractPath);
            }
            if (resultDialog != null) {
                resultDialog.setJumpListener(new DirectorySelectListener(this));
                resultDialog.setOnCancelListener(new CancelListener(this));
                resultDialog.show();
            }
        } else if (!(OperationType.ZIP == type ? ArchiveUtils.isCompressCancelled() : ArchiveUtils.isExtractCancelled())) {
            // A zip or unzip that failed is not told as finished.
            AndroidUtils.showToast(getString(OperationType.ZIP == type ? R.string.zip_completed_toast : R.string.unzip_completed_toast, String.valueOf(msg.obj)));
        }
    }

    /**
     * Performs the toolbar setup that onCreateView does inline: scanning indicator, path bar,
     * bottom toolbar buttons, the two popup menus and the default action bar buttons.
     */
    private void initToolbarViews(View rootView) {
        scanningProgress = (ImageView) rootView.findViewById(R.id.progress_scanning);
        if (CommonConfigPrefs.getInstance().getBoolean("is_auto_scan_option", Boolean.valueOf(true))) {
            scanningProgress.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        scanningAnimation = (AnimationDrawable) scanningProgress.getBackground();
        pathLayout = (QPathLayout) rootView.findViewById(R.id.qpath_layout);
        pathLayout.setSearchCallback(new BrowseStateListener(this));
        bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_toolbar);
        ((Button) rootView.findViewById(R.id.toolbar_item_copy)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.toolbar_item_move)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.toolbar_item_del)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.toolbar_item_more)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.toolbar_item_more_2)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.toolbar_item_backup)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.toolbar_item_send)).setOnClickListener(this);
        selectAllButton = (Button) rootView.findViewById(R.id.toolbar_item_select_all);
        selectAllButton.setOnClickListener(this);
        selectNothingButton = (Button) rootView.findViewById(R.id.toolbar_item_select_nothing);
        selectNothingButton.setOnClickListener(this);
        noSdCardLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        titleView = (TextView) rootView.findViewById(R.id.empty_tip);
        View zipPopupView = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu, null);
        zipIcon = (ImageView) zipPopupView.findViewById(R.id.img_zip);
        zipText = (TextView) zipPopupView.findViewById(R.id.txt_zip);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_zip)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_send)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_rename)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_detail)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_backup)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_dragonfly)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_copy)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_move)).setOnClickListener(this);
        // The popup is built with wrap-content width and height and focusable set to true; a
        // background drawable is set on it.
        popupWindow = new PopupWindow(zipPopupView, -2, -2, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View newPopupView = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu2, null);
        ((RelativeLayout) newPopupView.findViewById(R.id.item_new)).setOnClickListener(this);
        ((RelativeLayout) newPopupView.findViewById(R.id.item_setting)).setOnClickListener(this);
        menuPopupWindow = new PopupWindow(newPopupView, -2, -2, true);
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        actionBarLayout = (LinearLayout) rootView.findViewById(R.id.default_bottom_toolbar);
        newButton = (Button) rootView.findViewById(R.id.default_toolbar_item_new);
        newButton.setOnClickListener(this);
        newButton.setVisibility(View.GONE);
        refreshButton = (Button) rootView.findViewById(R.id.default_toolbar_item_refresh);
        refreshButton.setOnClickListener(this);
        sortButton = (Button) rootView.findViewById(R.id.default_toolbar_item_sort);
        sortButton.setOnClickListener(this);
        settingButton = (Button) rootView.findViewById(R.id.default_toolbar_item_setting);
        settingButton.setOnClickListener(this);
        gridViewToggleButton = (Button) rootView.findViewById(R.id.default_toolbar_item_view_grid);
        gridViewToggleButton.setOnClickListener(this);
        listViewToggleButton = (Button) rootView.findViewById(R.id.default_toolbar_item_view_list);
        listViewToggleButton.setOnClickListener(this);
    }

    /**
     * Turns a display path inside an archive into a real path and lists it. compressPackLabel is
     * swapped for "/" and that inner path is looked up in dir, then in dir plus a separator.
     * Example: inner "/a.zip/sub/" and dir "/sdcard/x/a.zip/sub" match only on the retry, at 9,
     * giving "/sdcard/x/a.zip/sub/"; the trailing separator marks a directory, so
     * "/sdcard/x/a.zip/sub" is listed with force true.
     */
    void navigateToPath(String path, String dir) {
        emptyLayout.setVisibility(View.GONE);
        boolean isDir = path.endsWith(File.separator);
        String innerPath = path.replaceFirst(AppConstants.compressPackLabel, "/");
        int index = dir.indexOf(innerPath);
        if (index < 0) {
            index = (dir + File.separator).indexOf(innerPath);
        }
        int end = index > dir.length() ? dir.length() : index;
        String fullPath = dir.substring(0, end) + innerPath;
        browsePath(isDir ? fullPath.substring(0, fullPath.length() - 1) : fullPath, isDir);
    }

    /**
     * The replaced image's thumbnail and its index entries are dropped so the next load reads the
     * new file.
     */
    void clearThumbnailCache(Message msg) {
        // The key is the replaced image's path, carried in msg.obj (arg1 is always -1 here). Both
        // media index entries under that key are removed along with the cached thumbnail.
        String filePath = String.valueOf(msg.obj);
        imageLoader.removeFromCache(filePath);
        MediaIndexer.deleteIndex(filePath, 0);
        MediaIndexer.deleteIndex(filePath, 3);
    }

    /**
     * List and grid share fileListAdapter, so switching the show style changes only which view is
     * visible, not the data.
     */
    private void initListViews(View rootView) {
        fileListAdapter = new CategoryListAdapter(activity);
        listView = (QListView) rootView.findViewById(R.id.file_list);
        listView.setAdapter(fileListAdapter);
        listView.setOnItemClickListener(new FileItemClickListener(this));
        listView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        gridView = (QGridView) rootView.findViewById(R.id.file_grid);
        gridView.setAdapter(fileListAdapter);
        gridView.setOnItemClickListener(new FileItemClickListener(this));
        gridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.app_list_tips);
        emptyImage = (ImageView) rootView.findViewById(R.id.app_list_tips_close_ico);
        emptyImage.setOnClickListener(this);
    }

    /**
     * The size toast appears even when the dialog has already closed or belongs to another task;
     * the view reset only happens for the matching dialog.
     */
    void onCopySizeNotEnough(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            exitSelectMode();
            showCategoryContent();
            if (pathLayout.isSearching()) {
                pathLayout.finishSearch();
            }
            copyDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.size_not_enough);
    }

    /**
     * Builds the three-column gallery grid with the thumbnail size equal to the column width;
     * empty content shows noSdCardLayout, shared with the video grid.
     */
    private void initGalleryView(View view) {
        int colWidth = Math.round(screenMetrics.position / galleryColumns);
        audioGridView = (GridView) view.findViewById(R.id.gallery_grid);
        audioGridView.setNumColumns(galleryColumns);
        audioGridView.setColumnWidth(colWidth);
        galleryAdapter = new CategoryGalleryAdapter(activity);
        galleryAdapter.setThumbnailSize(colWidth);
        audioGridView.setAdapter(galleryAdapter);
        audioGridView.setEmptyView(noSdCardLayout);
        audioGridView.setOnItemClickListener(new BrowseItemClickListener(this));
        audioGridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        audioGridView.setOnScrollListener(new ScrollStateListener(this));
    }

    /**
     * The delete dialog is created once and reused; each task sets its id on it and it restarts at
     * 1% with the ready-to-delete text.
     */
    void showDeleteDialog(int taskId) {
        if (deleteDialog == null) {
            deleteDialog = new ProgressDialog2(activity);
            deleteDialog.setTitle(getString(R.string.deling));
            deleteDialog.setProgressListener(new DeleteConfirmListener(this));
        }
        deleteDialog.setType(taskId);
        deleteDialog.show();
        deleteDialog.updateProgress(getString(R.string.ready_to_del_data), 1);
    }

    /**
     * Percent-only copy update: the bar moves without a file name and the title always shows the
     * new percent.
     */
    void updateCopyProgressText(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            int progress = msg.arg1;
            copyDialog.updateProgress(null, progress);
            copyDialog.setTitle(getString(R.string.copying) + "  " + progress + "%");
        }
    }

    /**
     * Builds the two-column video grid; item size equals the column width, and scrolling uses the
     * same ScrollStateListener type as the gallery.
     */
    private void initVideoView(View view) {
        int colWidth = Math.round(screenMetrics.position / videoColumns);
        videoGridView = (GridView) view.findViewById(R.id.video_grid);
        videoGridView.setNumColumns(videoColumns);
        videoGridView.setColumnWidth(colWidth);
        videoAdapter = new CategoryVideoAdapter(activity);
        videoAdapter.setItemSize(colWidth);
        videoGridView.setAdapter(videoAdapter);
        videoGridView.setEmptyView(noSdCardLayout);
        videoGridView.setOnItemClickListener(new CategoryItemClickListener2(this));
        videoGridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        videoGridView.setOnScrollListener(new ScrollStateListener(this));
    }

    /**
     * The copy dialog is created once; each task shows it, sets its id and restarts it at 1%. All
     * three pending lists are emptied, so a new conflict check starts clean.
     */
    private void showCopyDialog(int taskId) {
        if (copyDialog == null) {
            copyDialog = new ProgressDialog2(activity, false);
            copyDialog.setTitle(getString(R.string.copying));
            copyDialog.setProgressListener(new CopyConfirmListener(this));
        }
        copyDialog.show();
        copyDialog.setType(taskId);
        copyDialog.setTitle(getString(R.string.copying) + "  1%");
        copyDialog.updateProgress(getString(R.string.calcing_need_space), 1);
        pendingSourcePaths.clear();
        pendingUnrenamedPaths.clear();
        pendingNewNames.clear();
    }

    /**
     * Copy progress with a file name; the title percent only rises, while the bar follows each
     * message.
     */
    void updateCopyProgress(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            int progress = msg.arg1;
            if (progress > copyDialog.getProgress()) {
                copyDialog.setTitle(getString(R.string.copying) + "  " + progress + "%");
            }
            copyDialog.updateProgress(String.valueOf(msg.obj), progress);
        }
    }

    /**
     * Move counterpart of showCopyDialog, with the same reuse and clearing of the pending lists.
     */
    private void showMoveDialog(int taskId) {
        if (moveDialog == null) {
            moveDialog = new ProgressDialog2(activity, false);
            moveDialog.setTitle(getString(R.string.moving));
            moveDialog.setProgressListener(new MoveConfirmListener(this));
        }
        moveDialog.show();
        moveDialog.setType(taskId);
        moveDialog.setTitle(getString(R.string.moving) + "  1%");
        moveDialog.updateProgress(getString(R.string.calcing_need_space), 1);
        pendingSourcePaths.clear();
        pendingUnrenamedPaths.clear();
        pendingNewNames.clear();
    }

    /**
     * Conflict check for a copy: obj maps "unRename" to paths copied as they are, "rename" to
     * conflicting paths and "target" to a list whose first element is the target folder. The
     * unconflicted paths become pendingSourcePaths and the conflicts go to showOperationProgress.
     */
    void onCopyListResult(Message msg) {
        HashMap<String, List<String>> result = (HashMap<String, List<String>>) msg.obj;
        if (result != null) {
            int taskId = msg.arg2;
            if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
                copyDialog.dismiss();
            }
            pendingSourcePaths = new ArrayList<String>((Collection) result.get("unRename"));
            List<String> conflicts = new ArrayList<String>((Collection) result.get("rename"));
            List targets = new ArrayList((Collection) result.get("target"));
            showOperationProgress(PasteMode.Copy, conflicts, (String) targets.get(0));
        }
    }

    /**
     * Shows the shared unzip dialog for an open-entry task at 1%, creating it on first use.
     */
    private void showUnzipOpenDialog(int taskId) {
        if (unzipDialog == null) {
            unzipDialog = new ProgressDialog2(activity);
            unzipDialog.setTitle(getString(R.string.unzipping));
            unzipDialog.setProgressListener(new CopyCancelListener(this));
            unzipDialog.resetProgress();
        }
        unzipDialog.setType(taskId);
        unzipDialog.show();
        unzipDialog.setTitle(getString(R.string.unzipping) + "  1%");
        unzipDialog.updateProgress(getString(R.string.zip_file_opening), 1);
    }

    /**
     * Copy finished: a positive arg1 shows copy_detail with that count, otherwise success with obj
     * shown as a phone display path. The view refreshes either way.
     */
    void onCopyFinished(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            exitSelectMode();
            copyDialog.dismiss();
        }
        refreshCurrentView();
        int result = msg.arg1;
        AndroidUtils.showToast(result > 0 ? getString(R.string.copy_detail, result) : getString(R.string.copy_to_suc, FileUtils.toPhoneDisplayPath(String.valueOf(msg.obj))));
    }

    /**
     * Move counterpart of onCopySizeNotEnough; the toast always appears.
     */
    void onMoveSizeNotEnough(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            moveDialog.dismiss();
            exitSelectMode();
            showCategoryContent();
            if (pathLayout.isSearching()) {
                pathLayout.finishSearch();
            }
        }
        AndroidUtils.showToast(R.string.size_not_enough);
    }

    /**
     * Percent-only move update: the bar moves without a file name and the title always shows the
     * new percent.
     */
    void updateMoveProgressText(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            int percent = msg.arg1;
            moveDialog.updateProgress(null, percent);
            moveDialog.setTitle(getString(R.string.moving) + "  " + percent + "%");
        }
    }

    /**
     * Only in APPFILE_SUB: strips myPhoneLabel and then path from currentPath, and moves
     * currentDir up one level per non-empty segment left. Example: a remainder of "a/b/" takes
     * currentDir up two levels; an empty remainder sets currentDir to "".
     */
    private static void trimAppFileDir(String path) {
        if (currentCategory == FileCategory2.APPFILE_SUB) {
            String tempPath = currentPath.replaceFirst(AppConstants.myPhoneLabel, "").replaceFirst(path, "");
            if (TextUtils.isEmpty(tempPath)) {
                currentDir = "";
            } else {
                String[] parts = tempPath.split("/");
                for (String part : parts) {
                    if (!TextUtils.isEmpty(part)) {
                        currentDir = FileUtils.getParentDirectory(currentDir);
                    }
                }
            }
        }
    }

    /**
     * Move progress with a file name; the title percent only rises, while the bar follows each
     * message.
     */
    void updateMoveProgress(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            int progress = msg.arg1;
            if (progress > moveDialog.getProgress()) {
                moveDialog.setTitle(getString(R.string.moving) + "  " + progress + "%");
            }
            moveDialog.updateProgress(String.valueOf(msg.obj), progress);
        }
    }

    /**
     * Removes the first entry equal to path, if any, and refreshes the count shown; a null or
     * empty selection is left as is.
     */
    void removeSelectedPath(String path) {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equals(path)) {
                    selectedPaths.remove(i);
                    break;
                }
            }
            showSelectedCount(selectedPaths.size());
        }
    }

    /**
     * Conflict check for a move, with the same map keys as onCopyListResult. Any showing move
     * dialog is dismissed without comparing task ids.
     */
    void onMoveResult(Message msg) {
        HashMap<String, List<String>> result = (HashMap<String, List<String>>) msg.obj;
        if (result != null) {
            if (moveDialog != null && moveDialog.isShowing()) {
                moveDialog.dismiss();
            }
            pendingSourcePaths = new ArrayList<String>((Collection) result.get("unRename"));
            List<String> conflicts = new ArrayList<String>((Collection) result.get("rename"));
            List targets = new ArrayList((Collection) result.get("target"));
            showOperationProgress(PasteMode.Move, conflicts, (String) targets.get(0));
        }
    }

    /**
     * Starts a copy after three checks in order: the target must not display as myPhoneLabel2,
     * must be writable, and must not lie under a selected directory. Returns true only when a task
     * was queued.
     */
    boolean copySelectedTo(String targetPath) {
        String targetName = FileUtils.toPhoneDisplayPath(targetPath);
        if (AppConstants.myPhoneLabel2.equals(targetName)) {
            AndroidUtils.showToast(R.string.target_cant_write);
            return false;
        } else if (! new File(targetPath).canWrite()) {
            AndroidUtils.showToast(R.string.target_cant_write);
            return false;
        } else if (FileUtils.isUnderAnyDirectory(selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
            return false;
        } else {
            int requestId = TaskManager.getInstance().addTask(new FileCopyTask(selectedPaths, targetPath));
            showCopyDialog(requestId);
            return true;
        }
    }

    void onMoveFinished(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            exitSelectMode();
            moveDialog.dismiss();
        }
        refreshCurrentView();
        int result = msg.arg1;
        AndroidUtils.showToast(result > 0 ? getString(R.string.move_detail, result) : getString(R.string.move_to_suc, FileUtils.toPhoneDisplayPath(String.valueOf(msg.obj))));
    }

    /**
     * Same as copySelectedTo without the phone-root and writability checks; only the
     * copy-into-itself check remains.
     */
    boolean copySelectedToNoCheck(String targetPath) {
        if (FileUtils.isUnderAnyDirectory(selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileCopyTask(selectedPaths, targetPath));
        showCopyDialog(taskId);
        return true;
    }

    /**
     * The toast text is whatever obj holds; the view refreshes even if the dialog has closed.
     */
    void onRenameFinished(Message msg) {
        int taskId = msg.arg2;
        if (renameDialog != null && renameDialog.isShowing() && renameDialog.getType() == taskId) {
            cancelEdit();
            renameDialog.dismiss();
        }
        refreshCurrentView();
        AndroidUtils.showToast(msg.obj.toString());
    }

    /**
     * Starts a move after three checks: writable target, target not under a selected directory,
     * and target not the folder of the first selected item. Only the first item's parent is
     * compared, so a mixed selection passes when the first item lives elsewhere.
     */
    boolean moveSelectedTo(String targetPath) {
        if (! new File(targetPath).canWrite()) {
            AndroidUtils.showToast(R.string.target_cant_write);
            return false;
        }
        if (FileUtils.isUnderAnyDirectory(selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
            return false;
        }
        if (FileUtils.isSamePath(FileUtils.getParentDirectory(selectedPaths.get(0)), targetPath)) {
            AndroidUtils.showToast(R.string.same_path_move);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileMoveTask(selectedPaths, targetPath));
        showMoveDialog(taskId);
        return true;
    }

    /**
     * The dialog closes only when it tracks this task; the out-of-space toast is always shown.
     */
    void onZipSizeNotEnough(Message msg) {
        int taskId = msg.arg2;
        if (zipDialog != null && zipDialog.isShowing() && zipDialog.getType() == taskId) {
            zipDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.zip_tip_not_enough_space);
    }

    /**
     * Same as moveSelectedTo without the writability check.
     */
    private boolean moveSelectedToNoCheck(String targetPath) {
        if (FileUtils.isUnderAnyDirectory(selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
            return false;
        }
        if (FileUtils.isSamePath(FileUtils.getParentDirectory(selectedPaths.get(0)), targetPath)) {
            AndroidUtils.showToast(R.string.same_path_move);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileMoveTask(selectedPaths, targetPath));
        showMoveDialog(taskId);
        return true;
    }

    /**
     * Sets the zip dialog's total to arg1 for the matching task.
     */
    void onZipProgressUpdate(Message msg) {
        int taskId = msg.arg2;
        if (zipDialog != null && zipDialog.isShowing() && zipDialog.getType() == taskId) {
            zipDialog.setTotal(msg.arg1);
        }
    }

    /**
     * obj is a file path; the view refreshes only when that file's folder equals currentPath.
     */
    void refreshIfCurrentPath(Message msg) {
        String path = String.valueOf(msg.obj);
        if (currentPath.equals(FileUtils.getParentDirectory(path))) {
            refreshCurrentView();
        }
    }

    /**
     * Error text replaces the listing placeholder, only for the current listing task and only when
     * titleView exists.
     */
    void onUnzipListError(Message msg) {
        int taskId = msg.arg2;
        if (loadRequestId == taskId && titleView != null) {
            titleView.setText(R.string.load_unzip_list_error);
        }
    }

    /**
     * First result of an archive listing: the list is emptied and the empty layout shows a
     * counting message. obj becomes currentDir. For a folder path ending in a separator, the
     * breadcrumb is the archive name, a separator and the relative folder without its last
     * separator; for example, if getArchivePath returns "/sdcard/a.zip" for "/sdcard/a.zip/docs/",
     * the breadcrumb is "a.zip/docs".
     */
    void onUnzipListCalculated(Message msg) {
        int taskId = msg.arg2;
        if (loadRequestId == taskId) {
            fileListAdapter.loadArchive(new ArrayList<FileInfo>());
            fileListAdapter.notifyDataSetChanged();
            titleView.setText(R.string.calc_unzip_list_count);
            noSdCardLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            String currentZip = String.valueOf(msg.obj);
            if (!TextUtils.isEmpty(currentZip)) {
                currentDir = currentZip;
                String browsePath;
                if (currentZip.endsWith(File.separator)) {
                    String zipRoot = ArchiveUtils.getArchivePath(currentZip);
                    String relativePath = TextUtils.isEmpty(zipRoot) ? "" : StringUtil.replaceFirst(currentZip, zipRoot + File.separator, "");
                    browsePath = FileUtils.getFileName(zipRoot) + File.separator + relativePath;
                    browsePath = browsePath.substring(0, browsePath.length() - 1);
                } else {
                    browsePath = FileUtils.getFileName(currentZip);
                }
                rebuildBreadcrumb(browsePath);
            }
        }
    }

    /**
     * Shows the listing progress text for the current listing task only.
     */
    void onLoadDirProgress(Message msg) {
        int taskId = msg.arg2;
        if (loadRequestId == taskId && titleView != null) {
            titleView.setText(getString(R.string.load_dir_progress, String.valueOf(msg.obj)));
        }
    }

    /**
     * obj maps folders to their entries; only the list for currentDir is shown, and a result
     * without it leaves the placeholder in place.
     */
    void onDirectoryLoaded(Message msg) {
        int taskId = msg.arg2;
        if (loadRequestId == taskId) {
            HashMap<String, ArrayList<FileInfo>> result = (HashMap<String, ArrayList<FileInfo>>) msg.obj;
            if (result != null && result.containsKey(currentDir)) {
                ArrayList<FileInfo> items = result.get(currentDir);
                fileListAdapter.loadArchive(items);
                fileListAdapter.notifyDataSetChanged();
                updateFileListVisibility();
            }
        }
    }

    /**
     * Progress for opening an archive entry, with file name, for the matching task.
     */
    void updateUnzipProgress(Message msg) {
        int taskId = msg.arg2;
        if (unzipDialog != null && unzipDialog.isShowing() && unzipDialog.getType() == taskId) {
            int percent = msg.arg1;
            String fileName = String.valueOf(msg.obj);
            unzipDialog.updateProgress(fileName, percent);
        }
    }

    /**
     * Percent-only progress for opening an archive entry; the title always shows the new percent.
     */
    void updateUnzipPercent(Message msg) {
        int taskId = msg.arg2;
        if (unzipDialog != null && unzipDialog.isShowing() && unzipDialog.getType() == taskId) {
            int percent = msg.arg1;
            unzipDialog.updateProgress(null, percent);
            unzipDialog.setTitle(getString(R.string.unzipping) + "  " + percent + "%");
        }
    }

    static void showCantReadToast() {
        AndroidUtils.showToast(R.string.contain_cant_read_file);
    }

    /**
     * Dismisses the open-entry dialog, then opens obj through a file URI if it exists; a missing
     * file is skipped without a message.
     */
    void onUnzipFinishedOpen(Message msg) {
        dismissUnzipDialog(msg);
        String extractPath = String.valueOf(msg.obj);
        File extractFile = new File(extractPath);
        if (extractFile.exists()) {
            openUri(Uri.fromFile(extractFile));
        }
    }

    /**
     * Capacity areas only show on the guide: the first needs at least one volume, the second at
     * least two.
     */
    final void refreshCapacityVisibility() {
        if (categoryGridView.getVisibility() == View.VISIBLE && storageVolumes.size() > 0) {
            capacityArea1.setVisibility(View.VISIBLE);
        } else {
            capacityArea1.setVisibility(View.GONE);
        }
        if (categoryGridView.getVisibility() == View.VISIBLE && storageVolumes.size() > 1) {
            capacityArea2.setVisibility(View.VISIBLE);
        } else {
            capacityArea2.setVisibility(View.GONE);
        }
    }

    final void dismissUnzipDialog(Message msg) {
        int taskId = msg.arg2;
        if (unzipDialog != null && unzipDialog.isShowing() && unzipDialog.getType() == taskId) {
            unzipDialog.dismiss();
        }
    }

    /**
     * Hides the soft keyboard, stops this fragment's task listener and cancels the listing.
     * onSelectionCleared registers the listener again.
     */
    @Override
    public final void onSelectionChanged() {
        super.onSelectionChanged();
        if (pathLayout != null && AndroidUtils.isInputMethodActive(pathLayout.getWindowToken())) {
            AndroidUtils.hideSoftInput(pathLayout.getWindowToken());
        }
        TaskManager.getInstance().unregisterListener(logTag);
        TaskManager.getInstance().cancelTask(loadRequestId);
    }

    /**
     * Toggles one list item. Selecting adds its path and, when every item is selected, switches
     * the toolbar to deselect-all. Deselecting removes the path; the last removal leaves edit
     * mode, otherwise the adapter deselects that row. The count is refreshed at the end.
     */
    public final void toggleItemSelection(int position, View view) {
        FileInfo fileInfo = (FileInfo) fileListAdapter.getItem(position);
        fileInfo.setSelected(! fileInfo.getSelected());
        ImageView selectedIcon = (ImageView) view.findViewById(R.id.file_selected_icon);
        selectedIcon.setImageResource(fileInfo.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        if (fileInfo.getSelected()) {
            selectedPaths.add(fileInfo.getAbsolutePath());
            if (fileListAdapter.getFileInfos().size() == selectedPaths.size()) {
                showDeselectAll();
            }
            fileListAdapter.notifyDataSetChanged();
        } else {
            removeSelectedPath(fileInfo.getAbsolutePath());
            if (selectedPaths.size() == 0) {
                cancelEdit();
            } else {
                fileListAdapter.deselectItem(position);
            }
            if (bottomBar.getVisibility() == View.VISIBLE) {
                showSelectAll();
            }
        }
        showSelectedCount(selectedPaths.size());
    }

    /**
     * Returns true for every KEYCODE_BACK and false for any other key. Order: leave guide
     * selection, cancel item selection, stop a search, hand off to the base when no SD card is
     * mounted, then navigate up.
     */
    @Override
    public final boolean handleBackPress(int keyCode) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Guide view selection mode
            if (guideAdapter.selectionMode) {
                guideAdapter.selectionMode = false;
                guideAdapter.notifyDataSetChanged();
                handled = true;
                // No adapter is in selection mode
            } else if (!galleryAdapter.selectionMode && !fileListAdapter.selectionMode && !videoAdapter.selectionMode) {
                // Path layout is in search mode
                if (pathLayout.getSearchState() == SearchState.Searching) {
                    pathLayout.stopSearch();
                    handled = true;
                    // SD card not mounted
                } else if (!SdCardUtils.isMounted()) {
                    // Without a mounted SD card the no-argument handleBackPress is called instead
                    // of navigating.
                    handleBackPress();
                    handled = true;
                } else {
                    // At root path
                    if ("/".equals(currentPath)) {
                        // At the guide root the no-argument handleBackPress is called; handled is
                        // still set to true below.
                        handleBackPress();
                        // Navigate back through directories or categories
                    } else {
                        TaskManager.getInstance().cancelTask(loadRequestId);
                        if (isSdCardSubPath(currentPath)) {
                            // Inside gallery subdirectory - go back to album list
                            MediaFileUtils.removeImageFromCategory(lastDirPath);
                            currentPath = FileUtils.getParentDirectory(currentPath);
                            albumPath = null;
                            galleryAdapter.loadDirectory(currentPath);
                            galleryAdapter.notifyDataSetChanged();
                            scrollGridTo(lastScrollPosition);
                            loadVisibleThumbnails();
                            refreshPathBar();
                        } else if (ArchiveUtils.isZipFile(currentDir)) {
                            // Inside archive - go back to parent directory
                            currentPath = FileUtils.getParentDirectory(currentPath);
                            currentDir = FileUtils.getParentDirectory(currentDir);
                            if (! AppConstants.compressPackLabel.equals(currentPath)) {
                                navigateToPath(currentPath, currentDir);
                            } else {
                                rebuildBreadcrumb("");
                                showCategoryContent();
                            }
                        } else if (currentCategory == FileCategory2.APPFILE_SUB) {
                            // Inside app file sub-category - go back to app file parent
                            currentPath = FileUtils.getParentDirectory(currentPath);
                            currentDir = FileUtils.getParentDirectory(currentDir);
                            loadAppFileDir();
                        } else {
                            // At category root - go back to main guide view
                            if (scanFinished) {
                                // Clean up selected paths for the leaving category
                                if (selectedPathsByCategory.containsKey(currentCategory)) {
                                    if (selectedPathsByCategory.get(currentCategory).size() > 0 && categoryInfoMap.containsKey(currentCategory)) {
                                        categoryInfoMap.get(currentCategory).clicked = true;
                                    }
                                    selectedPathsByCategory.remove(currentCategory);
                                }
                                // Clean up selected paths for images
                                if (FileCategory2.IMAGE == currentCategory) {
                                    selectedImagePaths.clear();
                                }
                                AppUtils.scanCategoryAsync(currentCategory);
                            }
                            currentCategory = null;
                            currentPath = "/";
                            refreshPathBar();
                            showGuideView();
                        }
                    }
                    handled = true;
                }
            } else {
                cancelEdit();
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Registers a new BrowseCategoryMessenger each time the selection clears, pairing with the
     * unregister in onSelectionChanged.
     */
    @Override
    public final void onSelectionCleared() {
        super.onSelectionCleared();
        TaskManager.getInstance().registerListener(new BrowseCategoryMessenger(this));
        showNoSdCardIfNeeded();
    }

    /**
     * Wired to both the select-all and select-nothing buttons. While selecting, it rebuilds
     * selectedPaths from every item of the current category's adapter and marks them all selected;
     * otherwise it leaves edit mode and shows select-all. Categories outside the image, video and
     * list groups add no paths.
     */
    @Override
    public final void onPasteModeEnd() {
        if (isSelecting()) {
            selectedPaths.clear();
            if (FileCategory2.IMAGE == currentCategory) {
                for (FileItem fileItem : galleryAdapter.getItems()) {
                    selectedPaths.add(fileItem.getFile().getAbsolutePath());
                }
                galleryAdapter.selectAll();
            } else if (FileCategory2.VIDEO == currentCategory) {
                for (FileItem fileItem : videoAdapter.getItems()) {
                    selectedPaths.add(fileItem.getFile().getAbsolutePath());
                }
                videoAdapter.selectAll();
            } else if (listStyleCategories.contains(currentCategory)) {
                for (FileInfo fileInfo : fileListAdapter.getFileInfos()) {
                    selectedPaths.add(fileInfo.getAbsolutePath());
                }
                fileListAdapter.selectAll();
            }
            showSelectedCount(selectedPaths.size());
            showDeselectAll();
            if (FileCategory2.IMAGE == currentCategory) {
                galleryAdapter.notifyDataSetChanged();
            } else if (FileCategory2.VIDEO == currentCategory) {
                videoAdapter.notifyDataSetChanged();
            } else if (listStyleCategories.contains(currentCategory)) {
                fileListAdapter.notifyDataSetChanged();
            }
        } else {
            cancelEdit();
            showSelectAll();
        }
    }

    /**
     * Before leaving, hides the keyboard, finishes a search in the directory fragment and drops
     * any selection and paste state, then calls the base enterSelectMode with 1, the tab index and
     * null.
     */
    public final void switchTab(int tabIndex) {
        if (pathLayout != null && pathLayout.getSearchState() == SearchState.Searching) {
            AndroidUtils.hideSoftInput(pathLayout.getWindowToken());
        }
        if (activity != null && activity.dirFragment != null && activity.dirFragment.pathLayout != null && activity.dirFragment.pathLayout.isSearching()) {
            activity.dirFragment.pathLayout.finishSearch();
        }
        if (!selectedPaths.isEmpty()) {
            selectedPaths.clear();
            isSelectMode = false;
            isPasteMode = false;
        }
        super.enterSelectMode(1, tabIndex, null);
    }

    /**
     * Sets the breadcrumb to myPhoneLabel, the category name and an optional sub path, each
     * followed by a separator. currentPath gets the same text with myPhoneLabel replaced by "/";
     * for example a sub path "Camera" under category name N gives "/N/Camera/".
     */
    public final void rebuildBreadcrumb(String subPath) {
        String path = AppConstants.myPhoneLabel + MediaFileUtils.getCategoryName(currentCategory) + File.separator;
        if (!TextUtils.isEmpty(subPath)) {
            path = path + subPath + File.separator;
        }
        updatePath(path);
        currentPath = path.replaceFirst(AppConstants.myPhoneLabel, File.separator);
    }

    /**
     * All three adapter flags are cleared before the base call; only the current category's
     * adapter then has its items deselected.
     */
    @Override
    public final void exitSelectMode() {
        galleryAdapter.selectionMode = false;
        videoAdapter.selectionMode = false;
        fileListAdapter.selectionMode = false;
        super.exitSelectMode();
        if (FileCategory2.IMAGE == currentCategory) {
            galleryAdapter.deselectAll();
        } else if (FileCategory2.VIDEO == currentCategory) {
            videoAdapter.deselectAll();
        } else if (listStyleCategories.contains(currentCategory)) {
            fileListAdapter.deselectAll();
        }
    }

    /**
     * Dispatches every button and popup item. Popup actions dismiss their popup first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clean_now:
                // Marks the clean as done and stores today's date under "clean_last_date" as the
                // clean screen opens.
                CategoryGuideAdapter.cleanDone = true;
                activity.startActivity(new Intent(activity, FileCleanActivity.class));
                FeichuanLauncher.getPreferenceStore().putString("clean_last_date", AppUtils.getTodayDate());
                return;
            case R.id.app_list_tips_close_ico:
                emptyLayout.setVisibility(View.GONE);
                CommonConfigPrefs.getInstance().putString("tips_read", "y");
                return;
            case R.id.item_send:
            case R.id.toolbar_item_send:
                sendSelectedFiles();
                return;
            case R.id.item_rename:
                // Renaming is blocked until the category scan has finished.
                if (!scanFinished) {
                    AndroidUtils.showToast(activity, R.string.rename_wait_refresh_completed);
                    return;
                }
                renameSelectedFile();
                return;
            case R.id.item_detail:
                showFileDetail();
                return;
            case R.id.item_backup:
            case R.id.toolbar_item_backup:
                showUploadChoice();
                return;
            case R.id.item_zip:
                // The popup label, set when toolbar_item_more opened it, decides between unzip and
                // zip.
                if (zipText.getText().equals(getString(R.string.unzip))) {
                    unzipSelectedFile();
                    return;
                } else {
                    zipSelectedFiles();
                    return;
                }
            case R.id.item_dragonfly:
                // QR send is refused above 100 expanded paths; the expanded list, not the raw
                // selection, goes to SendQRActivity under "send_files".
                ArrayList<String> existingPaths = MediaFileUtils.expandPaths(selectedPaths);
                if (existingPaths.size() > 100) {
                    AndroidUtils.showToast(activity, getString(R.string.dragonfly_send_QR_file_too_many, Integer.valueOf(100)));
                    return;
                }
                popupWindow.dismiss();
                Intent qrIntent = new Intent(activity, SendQRActivity.class);
                qrIntent.putExtra("send_files", existingPaths);
                startActivity(qrIntent);
                cancelEdit();
                return;
            case R.id.item_setting:
            case R.id.default_toolbar_item_setting:
                menuPopupWindow.dismiss();
                MenuActions.openSettings(activity);
                return;
            case R.id.item_copy:
            case R.id.toolbar_item_copy:
                popupWindow.dismiss();
                SelectPathDialog copyTargetDialog = new SelectPathDialog(activity, AppConstants.sdcardRoot);
                copyTargetDialog.setPathListener(new CategoryFilterListener(this));
                copyTargetDialog.show();
                return;
            case R.id.item_move:
            case R.id.toolbar_item_move:
                popupWindow.dismiss();
                SelectPathDialog moveTargetDialog = new SelectPathDialog(activity, AppConstants.sdcardRoot);
                moveTargetDialog.setPathListener(new PathCheckListener(this));
                moveTargetDialog.show();
                return;
            case R.id.toolbar_item_del:
                confirmDelete();
                return;
            case R.id.toolbar_item_more_2:
                // Shown anchored to file_list and offset upward by the action bar's height.
                menuPopupWindow.showAtLocation(activity.findViewById(R.id.file_list), 85, 0, actionBarLayout.getHeight());
                return;
            case R.id.toolbar_item_more:
                // The zip item becomes unzip only when exactly one archive is selected.
                if (selectedPaths.size() == 1 && ArchiveUtils.isZipFile(selectedPaths.get(0))) {
                    zipIcon.setImageResource(R.drawable.btn_toolbar_pop_unzip);
                    zipText.setText(R.string.unzip);
                } else {
                    zipIcon.setImageResource(R.drawable.btn_toolbar_pop_zip);
                    zipText.setText(R.string.zip);
                }
                // Offset upward by the bottom toolbar's height.
                popupWindow.showAtLocation(activity.findViewById(R.id.file_list), 85, 0, bottomBar.getHeight());
                return;
            case R.id.item_new:
            case R.id.default_toolbar_item_new:
                menuPopupWindow.dismiss();
                MenuActions.createFolder(activity);
                return;
            case R.id.default_toolbar_item_view_list:
                MenuActions.setListStyle(activity);
                // The toggle buttons are updated after the style change so they reflect the new
                // style.
                updateStyleButtons();
                return;
            case R.id.default_toolbar_item_view_grid:
                MenuActions.setBigGridStyle(activity);
                updateStyleButtons();
                return;
            case R.id.default_toolbar_item_refresh:
                MenuActions.refresh(activity);
                return;
            case R.id.default_toolbar_item_sort:
                MenuActions.showSortDialog(activity);
                return;
            case R.id.toolbar_item_select_all:
                onPasteModeEnd();
                return;
            case R.id.toolbar_item_select_nothing:
                onPasteModeEnd();
                return;
            default:
                return;
        }
    }

    /**
     * Registers the refresh broadcast, reads display size, lists the storage volumes with their
     * combined totals, and starts the image loader, all before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.registerReceiver(refreshReceiver, new IntentFilter(refreshBroadcastAction));
        screenMetrics = AndroidUtils.getDisplayInfo();
        storageVolumes = SdCardUtils.listVolumes();
        storageInfo = SdCardUtils.sumStorage(storageVolumes);
        imageLoader = new AsyncImageLoader();
        imageLoader.resumeAndEnsurePool();
    }

    /**
     * Inflates the layout and sets up, in order, the guide grid, the toolbars and popups, the
     * shared file list and grid, the gallery grid and the video grid, then draws the current
     * state.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_category_browse, viewGroup, false);
        categoryGridView = (GridView) view.findViewById(R.id.guide_grid);
        guideAdapter = new CategoryGuideAdapter(this);
        categoryGridView.setAdapter(guideAdapter);
        categoryGridView.setOnItemClickListener(new CategoryItemClickListener(this));
        categoryGridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        capacityArea1 = (CapacityAreaLayout) view.findViewById(R.id.capacity_area);
        capacityArea2 = (CapacityAreaLayout) view.findViewById(R.id.capacity_area2);
        cleanButton = (Button) view.findViewById(R.id.clean_now);
        cleanButton.setOnClickListener(this);
        cleanButton.setText(Html.fromHtml(getResources().getString(R.string.clean_now)));
        scanningProgress = (ImageView) view.findViewById(R.id.progress_scanning);
        if (CommonConfigPrefs.getInstance().getBoolean("is_auto_scan_option", Boolean.valueOf(true))) {
            scanningProgress.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        scanningAnimation = (AnimationDrawable) scanningProgress.getBackground();
        pathLayout = (QPathLayout) view.findViewById(R.id.qpath_layout);
        pathLayout.setSearchCallback(new BrowseStateListener(this));
        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_toolbar);
        ((Button) view.findViewById(R.id.toolbar_item_copy)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_move)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_del)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_more)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_more_2)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_backup)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_send)).setOnClickListener(this);
        selectAllButton = (Button) view.findViewById(R.id.toolbar_item_select_all);
        selectAllButton.setOnClickListener(this);
        selectNothingButton = (Button) view.findViewById(R.id.toolbar_item_select_nothing);
        selectNothingButton.setOnClickListener(this);
        noSdCardLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        titleView = (TextView) view.findViewById(R.id.empty_tip);
        View zipPopupView = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu, null);
        zipIcon = (ImageView) zipPopupView.findViewById(R.id.img_zip);
        zipText = (TextView) zipPopupView.findViewById(R.id.txt_zip);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_zip)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_send)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_rename)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_detail)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_backup)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_dragonfly)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_copy)).setOnClickListener(this);
        ((RelativeLayout) zipPopupView.findViewById(R.id.item_move)).setOnClickListener(this);
        popupWindow = new PopupWindow(zipPopupView, -2, -2, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View newPopupView = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu2, null);
        ((RelativeLayout) newPopupView.findViewById(R.id.item_new)).setOnClickListener(this);
        ((RelativeLayout) newPopupView.findViewById(R.id.item_setting)).setOnClickListener(this);
        menuPopupWindow = new PopupWindow(newPopupView, -2, -2, true);
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        actionBarLayout = (LinearLayout) view.findViewById(R.id.default_bottom_toolbar);
        newButton = (Button) view.findViewById(R.id.default_toolbar_item_new);
        newButton.setOnClickListener(this);
        newButton.setVisibility(View.GONE);
        refreshButton = (Button) view.findViewById(R.id.default_toolbar_item_refresh);
        refreshButton.setOnClickListener(this);
        sortButton = (Button) view.findViewById(R.id.default_toolbar_item_sort);
        sortButton.setOnClickListener(this);
        settingButton = (Button) view.findViewById(R.id.default_toolbar_item_setting);
        settingButton.setOnClickListener(this);
        gridViewToggleButton = (Button) view.findViewById(R.id.default_toolbar_item_view_grid);
        gridViewToggleButton.setOnClickListener(this);
        listViewToggleButton = (Button) view.findViewById(R.id.default_toolbar_item_view_list);
        listViewToggleButton.setOnClickListener(this);
        fileListAdapter = new CategoryListAdapter(activity);
        listView = (QListView) view.findViewById(R.id.file_list);
        listView.setAdapter(fileListAdapter);
        listView.setOnItemClickListener(new FileItemClickListener(this));
        listView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        gridView = (QGridView) view.findViewById(R.id.file_grid);
        gridView.setAdapter(fileListAdapter);
        gridView.setOnItemClickListener(new FileItemClickListener(this));
        gridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        emptyLayout = (LinearLayout) view.findViewById(R.id.app_list_tips);
        emptyImage = (ImageView) view.findViewById(R.id.app_list_tips_close_ico);
        emptyImage.setOnClickListener(this);
        // Gallery columns are a third of the display value; the thumbnail size matches the column
        // width.
        int colWidth = Math.round(screenMetrics.position / galleryColumns);
        audioGridView = (GridView) view.findViewById(R.id.gallery_grid);
        audioGridView.setNumColumns(galleryColumns);
        audioGridView.setColumnWidth(colWidth);
        galleryAdapter = new CategoryGalleryAdapter(activity);
        galleryAdapter.setThumbnailSize(colWidth);
        audioGridView.setAdapter(galleryAdapter);
        // Both media grids use noSdCardLayout as their empty view.
        audioGridView.setEmptyView(noSdCardLayout);
        audioGridView.setOnItemClickListener(new BrowseItemClickListener(this));
        audioGridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        audioGridView.setOnScrollListener(new ScrollStateListener(this));
        // Video columns are half of the display value.
        int videoColWidth = Math.round(screenMetrics.position / videoColumns);
        videoGridView = (GridView) view.findViewById(R.id.video_grid);
        videoGridView.setNumColumns(videoColumns);
        videoGridView.setColumnWidth(videoColWidth);
        videoAdapter = new CategoryVideoAdapter(activity);
        videoAdapter.setItemSize(videoColWidth);
        videoGridView.setAdapter(videoAdapter);
        videoGridView.setEmptyView(noSdCardLayout);
        videoGridView.setOnItemClickListener(new CategoryItemClickListener2(this));
        videoGridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
        videoGridView.setOnScrollListener(new ScrollStateListener(this));
        // viewCreated is set before the first refresh, and refreshCurrentView then chooses
        // between the guide, an archive listing and a category.
        viewCreated = true;
        showNoSdCardIfNeeded();
        refreshCurrentView();
        if (SdCardUtils.isMounted()) {
            // Only runs when an SD card is mounted.
            StringUtil.setRandomSymbolText(titleView);
        }
        return view;
    }

    /**
     * Stops the image loader, clears handler, unregisters the broadcast receiver and the task
     * listener, and cancels the listing task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.stop();
        // null is passed as the token, so all pending callbacks and messages are removed.
        handler.removeCallbacksAndMessages(null);
        activity.unregisterReceiver(refreshReceiver);
        TaskManager.getInstance().unregisterListener(logTag);
        TaskManager.getInstance().cancelTask(loadRequestId);
    }

    /**
     * Stops receiving task messages while paused and cancels the listing; onResume registers again
     * when the category tab is current.
     */
    @Override
    public void onPause() {
        super.onPause();
        TaskManager.getInstance().unregisterListener(logTag);
        TaskManager.getInstance().cancelTask(loadRequestId);
    }

    /**
     * Listens for task messages only while the category tab is current. At the root it resets
     * guide selection; in an album it reloads the gallery and breadcrumb; in videos it redraws the
     * grid.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (NavigationMode.Category == MainActivity.currentTab) {
            TaskManager.getInstance().registerListener(new BrowseCategoryMessenger(this));
        }
        if ("/".equals(currentPath)) {
            currentCategory = null;
            guideAdapter.selectionMode = false;
            guideAdapter.notifyDataSetChanged();
        } else if (FileCategory2.IMAGE == currentCategory && isSdCardSubPath(currentPath)) {
            galleryAdapter.loadDirectory(getAlbumPath());
            galleryAdapter.notifyDataSetChanged();
            rebuildBreadcrumb(isSdCardSubPath(currentPath) ? FileUtils.getParentName(currentPath) : "");
        } else if (FileCategory2.VIDEO == currentCategory) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both popups are dismissed so none stays open across a state save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        popupWindow.dismiss();
        menuPopupWindow.dismiss();
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void refreshPathBar() {
        // At the root the path bar is reset rather than showing a path. A path in an app's
        // folders already starts with myPhoneLabel; others get it in place of their first "/".
        if ("/".equals(currentPath)) {
            showPathLayout(false);
        } else {
            updatePath(currentPath.startsWith(AppConstants.myPhoneLabel) ? currentPath : currentPath.replaceFirst(File.separator, AppConstants.myPhoneLabel));
        }
    }

    /**
     * Resumes a paused search, leaves selection mode and, with a mounted SD card, redraws only the
     * current category's adapter. List categories also get list or grid visibility back when they
     * have items.
     */
    public final void cancelEdit() {
        if (pathLayout.getSearchState() == SearchState.Pause) {
            pathLayout.resumeSearch();
        }
        exitSelectMode();
        if (SdCardUtils.isMounted()) {
            if (FileCategory2.IMAGE == currentCategory) {
                galleryAdapter.notifyDataSetChanged();
            } else if (FileCategory2.VIDEO == currentCategory) {
                videoAdapter.notifyDataSetChanged();
            } else if (listStyleCategories.contains(currentCategory)) {
                fileListAdapter.notifyDataSetChanged();
                if (fileListAdapter.getCount() > 0) {
                    if (FileShowStyle.checkCurShowIsList()) {
                        gridView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Redraws by state. Without a mounted SD card only the capacity areas are hidden. Otherwise
     * both areas are made visible, refreshCapacityVisibility hides them again when they should not
     * show, and currentPath picks the guide, an archive listing or the category content.
     */
    public final void refreshCurrentView() {
        if (!SdCardUtils.isMounted()) {
            capacityArea1.setVisibility(View.GONE);
            capacityArea2.setVisibility(View.GONE);
        } else {
            if (capacityArea1 != null && !capacityArea1.isShown()) {
                capacityArea1.setVisibility(View.VISIBLE);
            }
            if (capacityArea2 != null && !capacityArea2.isShown()) {
                capacityArea2.setVisibility(View.VISIBLE);
            }
            refreshPathBar();
            refreshCapacityVisibility();
            if ("/".equals(currentPath)) {
                if (pathLayout != null && pathLayout.isSearching()) {
                    pathLayout.finishSearch();
                }
                showGuideView();
            } else if (ArchiveUtils.isZipFile(currentPath)) {
                if (pathLayout.isSearching()) {
                    pathLayout.finishSearch();
                }
                navigateToPath(currentPath, currentDir);
            } else {
                showCategoryContent();
            }
        }
    }

    public final void showBottomToolbar() {
        bottomBar.setVisibility(View.VISIBLE);
    }
}
