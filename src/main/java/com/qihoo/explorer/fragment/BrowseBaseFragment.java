/*
 * Base fragment for the app's browsing tabs, holding the behaviour they share: opening files and
 * URIs, sorting file lists by the saved sort type, entering and leaving select and paste modes,
 * showing the action, bottom and copy/move bars, and saving and restoring scroll positions. Select
 * mode, paste mode, the selected paths, the pending copy or move and the tab that began a
 * selection are static fields, so every instance sees one shared state. enterSelectMode and
 * enterPasteMode set that state and swap the pager's touch listener, exitSelectMode and
 * resetSelectState undo it, and refreshBars chooses the bars from it. Each instance registers a
 * media receiver in onCreate and unregisters it in onDestroy, so card mounts and removals refresh
 * the storage paths and the current view. Subclasses supply refreshCurrentView and onPasteModeEnd.
 */
package com.qihoo.explorer.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qihoo.explorer.BrowseImageActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.history.HistoryActivity;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.database.SearchCacheHelper;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.ErrorMessages;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileSorter;
import com.qihoo.explorer.util.FileSorter3;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.RecycleHelper;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.SortDirection;
import com.qihoo.explorer.util.SortField2;
import com.qihoo.explorer.util.SortKey;
import com.qihoo.explorer.util.SortOrder3;
import com.qihoo.explorer.view.ListDialog;
import com.qihoo.explorer.view.QGridView;
import com.qihoo.explorer.view.QListView;
import com.qihoo.explorer.view.QPathLayout;
import com.qihoo.explorer.view.SearchState;
import com.qihoo.explorer.view.TransportStatusLayout;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BrowseBaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    public static final int ACTION_10 = 10;
    public static final int ACTION_11 = 11;
    public static final int ACTION_14 = 14;
    public static final int ACTION_15 = 15;
    public static final int ACTION_16 = 16;
    public static final int ACTION_18 = 18;
    public static final int ACTION_20 = 20;
    public static final int ACTION_21 = 21;
    public static final int ACTION_224 = 224;
    public static final int ACTION_226 = 226;
    public static final int ACTION_236 = 236;
    public static final int ACTION_238 = 238;
    public static final int ACTION_240 = 240;
    public static final int ACTION_242 = 242;
    public static final int ACTION_252 = 252;
    public static final int ACTION_28 = 28;
    public static final int ACTION_31 = 31;
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;
    public static final int ACTION_9 = 9;
    /**
     * Time of the last back press that showed the exit toast. It is static, so all fragments share
     * it, and it is 0 until the first press, so that first press always shows the toast.
     */
    public static long lastBackPressTime = 0L;
    public static List<String> copiedPaths = new ArrayList<>();
    /**
     * Absolute paths the user has selected, shared across fragments; markSelectedItems reapplies
     * them to freshly loaded lists and exitSelectMode empties it.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Set by enterPasteMode and ranked above select mode in refreshBars: while it is true the
     * action and bottom bars stay hidden and the copy or move bar shows.
     */
    public static boolean isPasteMode = false;
    public static boolean isSelectMode = false;
    public static boolean statusFlag = false;
    /**
     * showDeviceFlag, showHiddenFiles and showDirMeaningOption are reloaded in onResume, so these
     * initial values last only until the first resume.
     */
    public static boolean showDeviceFlag = true;
    public static boolean showDirMeaningOption = true;
    public static boolean showHiddenFiles = true;
    public static boolean modeFlag = false;
    public static boolean extraFlag = false;
    /**
     * Set when the cloud listing must be fetched again on its next showing, e.g. after a logout.
     */
    public static boolean needsReload = false;
    /**
     * Tab that was current when select mode began; exitSelectMode sets it back to null.
     */
    public static NavigationMode selectionMode;
    /**
     * The action string passed to enterSelectMode, kept for the length of the selection.
     */
    public static String selectionSource;
    /**
     * Holds "copy" or "move" while pasting; showOperationBar and refreshModeState test only these
     * two strings, and any other value shows neither bar.
     */
    public static String pendingOperation;
    public MainActivity activity;
    protected LinearLayout bottomBar;
    protected Animation enterAnimation;
    protected Animation exitAnimation;
    protected LinearLayout actionBarLayout;
    public QListView listView;
    public PullToRefreshListView pullListView;
    public QPathLayout pathLayout;
    protected LinearLayout extraLayout;
    public QGridView gridView;
    public PullToRefreshGridView pullGridView;
    protected LinearLayout copyBar;
    protected LinearLayout moveBar;
    protected TransportStatusLayout transportStatus;
    protected Button actionButton;
    protected Button listViewToggleButton;
    protected Button gridViewToggleButton;
    protected Button extraButton;
    protected Button optionButton;
    protected Button moreButton;
    protected Button popupButton;
    protected Button menuButton;
    protected LinearLayout noSdCardLayout;
    protected ProgressDialog progressDialog;
    protected PopupWindow popupWindow;
    protected PopupWindow menuPopupWindow;
    protected Animation slideInAnimation;
    protected Animation slideOutAnimation;
    public GridView categoryGridView;
    public GridView audioGridView;
    public GridView videoGridView;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView titleView;
    /**
     * One receiver per fragment instance, registered in onCreate and unregistered in onDestroy
     * against the same activity.
     */
    private MediaReceiver mediaReceiver = new MediaReceiver();
    /**
     * Maps a tab-qualified key from getTabKey to "position_offset", for example "12_40";
     * restoreScrollPosition removes an entry once it has applied it.
     */
    private HashMap<String, String> scrollPositions = new HashMap<>();

    /**
     * The URI is added to history before anything opens, so it is recorded even when no app
     * handles it. The extension is taken from the whole URI string; with none, the user picks one
     * of five categories in a ListDialog and FileOpenListener handles the choice using the same
     * labels. A null uri or context does nothing.
     */
    private static void openUri(Context context, Uri uri) {
        if ((uri != null) && (context != null)) {
            HistoryActivity.addUriToHistory(uri);
            String extension = FileUtils.extractExtension(uri.toString());
            if (TextUtils.isEmpty(extension)) {
                String textCategory = context.getString(R.string.category_text);
                String audioCategory = context.getString(R.string.category_audio);
                String videoCategory = context.getString(R.string.category_video);
                String imageCategory = context.getString(R.string.category_image);
                String otherCategory = context.getString(R.string.category_other);
                FileOpenListener listener = new FileOpenListener(textCategory, uri, audioCategory, videoCategory, imageCategory, otherCategory, context);
                new ListDialog(context, new String[]{textCategory, audioCategory, videoCategory, imageCategory, otherCategory}, listener).setTitle(context.getString(R.string.dialog_open_file_title)).show();
            } else {
                // With an extension, a VIEW intent carries the MIME type that MimeTypes maps from
                // it. A missing handler is caught and reported by a toast through the application
                // context, so the call never throws for that case.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(268435456);
                intent.setDataAndType(uri, MimeTypes.getMimeType(extension));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AndroidUtils.showToast(QihooApplication.getAppContext(), R.string.err_norelatedapp);
                }
            }
        }
    }

    public static void openFile(Context context, File file) {
        if ((file != null) && (file.exists())) {
            openUri(context, Uri.fromFile(file));
        }
    }

    public static void openImage(Context context, String fileName) {
        // A file:// URI as openFile gives, the only kind the history keeps.
        HistoryActivity.addUriToHistory(Uri.fromFile(new File(fileName)));
        // Images open in the app's own BrowseImageActivity with the raw path as the "fileName"
        // extra, not through a VIEW intent.
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putExtra("fileName", fileName);
        context.startActivity(intent);
    }

    /**
     * Runs only in select mode outside paste mode with a non-empty selection. For each selected
     * path it flags the first FileInfo whose absolute path is equal; nothing is unset here, so
     * items already flagged stay flagged. Example: selection ["/a/x"] over files /a/x and /a/y
     * flags only /a/x.
     */
    public static void markSelectedItems(ArrayList<FileInfo> files) {
        if ((isSelectMode) && (!isPasteMode) && (!selectedPaths.isEmpty())) {
            Iterator pathIterator = selectedPaths.iterator();
            while (pathIterator.hasNext()) {
                String str = (String) pathIterator.next();
                Iterator fileIterator = files.iterator();
                while (fileIterator.hasNext()) {
                    FileInfo fileInfo = (FileInfo) fileIterator.next();
                    if (fileInfo.getAbsolutePath().equals(str)) {
                        fileInfo.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Also the fallback order that sortFileItemLists uses for an unset or unknown sort type.
     */
    public static void sortByNameAscending(List<FileItem> items) {
        sortFileItems(items, SortKey.NAME, SortDirection.ASCENDING);
    }

    private static void sortFileItems(List<FileItem> items, SortKey sortKey, SortDirection sortDirection) {
        FileSorter.sortFileItems(items, sortKey, sortDirection);
    }

    // Sort types: 1-3 name/size/date descending, 4-6 name/size/date ascending
    public static void sortFileItemLists(List<FileItem> first, List<FileItem> second) {
        // The sort type is stored as a string, "-1" when unset, and any value outside 1 to 6 falls
        // to the last branch. A non-numeric stored value makes Integer.valueOf throw
        // NumberFormatException. Both lists always get the same key and direction.
        int i = Integer.valueOf(CommonConfigPrefs.getInstance().getString("last_sort_type", "-1")).intValue();
        if (i == 1) {
            FileSorter.sortFileItems(first, SortKey.NAME, SortDirection.DESCENDING);
            FileSorter.sortFileItems(second, SortKey.NAME, SortDirection.DESCENDING);
        } else if (i == 2) {
            FileSorter.sortFileItems(first, SortKey.SIZE, SortDirection.DESCENDING);
            FileSorter.sortFileItems(second, SortKey.SIZE, SortDirection.DESCENDING);
        } else if (i == 3) {
            FileSorter.sortFileItems(first, SortKey.DATE, SortDirection.DESCENDING);
            FileSorter.sortFileItems(second, SortKey.DATE, SortDirection.DESCENDING);
        } else if (i == 4) {
            FileSorter.sortFileItems(first, SortKey.NAME, SortDirection.ASCENDING);
            FileSorter.sortFileItems(second, SortKey.NAME, SortDirection.ASCENDING);
        } else if (i == 5) {
            FileSorter.sortFileItems(first, SortKey.SIZE, SortDirection.ASCENDING);
            FileSorter.sortFileItems(second, SortKey.SIZE, SortDirection.ASCENDING);
        } else if (i == 6) {
            FileSorter.sortFileItems(first, SortKey.DATE, SortDirection.ASCENDING);
            FileSorter.sortFileItems(second, SortKey.DATE, SortDirection.ASCENDING);
        } else {
            sortByNameAscending(first);
            sortByNameAscending(second);
        }
    }

    /**
     * True only when path equals AppConstants.myPhoneLabel; a null path gives false.
     */
    public static boolean isCloudPath(String path) {
        return AppConstants.myPhoneLabel.equals(path);
    }

    protected static boolean checkSamePrefixPaths(String message, List<String> paths) {
        // A null or empty list returns true without showing a toast. Otherwise the storage root
        // comes from the first path only. The first path that passes checkPath against that root
        // shows message as a toast and returns true.
        if ((paths != null) && (!paths.isEmpty())) {
            String str = SdCardUtils.findVolumeRoot(paths.get(0));
            Iterator iterator = paths.iterator();
            while (iterator.hasNext())
                if (FileUtils.isChildPath((String) iterator.next(), str)) {
                    AndroidUtils.showToast(message);
                    return true;
                }
            return false;
        }
        return true;
    }

    /**
     * Names at most the first two entries, each followed by ";\n", and adds "...\n" when there are
     * more. Example: /a/x.txt, /a/y.txt and /a/z.txt give "x.txt;\ny.txt;\n...\n", which is
     * formatted into is_del_over_recycle_limit. Null or empty input returns "" without reading the
     * resource.
     */
    public static String buildDeleteMessage(List<String> paths) {
        String str;
        if ((paths == null) || (paths.isEmpty())) {
            str = "";
            return str;
        }
        int i = paths.size();
        str = "" + FileUtils.getFileName(paths.get(0)) + ";\n";
        if (i > 1) {
            str = str + FileUtils.getFileName(paths.get(1)) + ";\n";
            if (i > 2) {
                str = str + "...\n";
            }
        }
        return QihooApplication.getInstance().getString(R.string.is_del_over_recycle_limit, str);
    }

    public static void sortFileInfoLists(List<FileInfo> first, List<FileInfo> second) {
        // Reads the same stored sort type as sortFileItemLists but sorts with FileSorter3 and
        // knows two more types, 7 and 8, which sort by extension. Type 4 has no branch of its own
        // and, like any unknown value, ends in name ascending.
        int i = Integer.valueOf(CommonConfigPrefs.getInstance().getString("last_sort_type", "-1")).intValue();
        if (i == 1) {
            FileSorter3.sortFiles(first, SortField2.NAME, SortOrder3.DESCENDING);
            FileSorter3.sortFiles(second, SortField2.NAME, SortOrder3.DESCENDING);
        } else if (i == 2) {
            FileSorter3.sortFiles(first, SortField2.SIZE, SortOrder3.DESCENDING);
            FileSorter3.sortFiles(second, SortField2.SIZE, SortOrder3.DESCENDING);
        } else if (i == 3) {
            FileSorter3.sortFiles(first, SortField2.DATE, SortOrder3.DESCENDING);
            FileSorter3.sortFiles(second, SortField2.DATE, SortOrder3.DESCENDING);
        } else if (i == 5) {
            FileSorter3.sortFiles(first, SortField2.SIZE, SortOrder3.ASCENDING);
            FileSorter3.sortFiles(second, SortField2.SIZE, SortOrder3.ASCENDING);
        } else if (i == 6) {
            FileSorter3.sortFiles(first, SortField2.DATE, SortOrder3.ASCENDING);
            FileSorter3.sortFiles(second, SortField2.DATE, SortOrder3.ASCENDING);
        } else if (i == 7) {
            sortFilesByType(first, SortOrder3.DESCENDING);
            sortFilesByType(second, SortOrder3.DESCENDING);
        } else if (i == 8) {
            sortFilesByType(first, SortOrder3.ASCENDING);
            sortFilesByType(second, SortOrder3.ASCENDING);
        } else {
            FileSorter3.sortFiles(first, SortField2.NAME, SortOrder3.ASCENDING);
            FileSorter3.sortFiles(second, SortField2.NAME, SortOrder3.ASCENDING);
        }
    }

    /**
     * Sort types 7 and 8: by extension, then by name, both collated for Chinese. A name without
     * an extension sorts as an empty extension, so it comes first in ascending order.
     */
    private static void sortFilesByType(List<FileInfo> files, final SortOrder3 order) {
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                // A Collator for the Chinese locale is obtained on every comparison and orders
                // both the extension and the name.
                Collator collator = Collator.getInstance(Locale.CHINA);
                String lhsExtension = FileUtils.extractExtension(lhs.getName());
                String rhsExtension = FileUtils.extractExtension(rhs.getName());
                int result = collator.compare(lhsExtension == null ? "" : lhsExtension, rhsExtension == null ? "" : rhsExtension);
                if (result == 0) result = collator.compare(lhs.getName(), rhs.getName());
                // Descending negates the whole result, so name ties within one extension are
                // reversed too. Example ascending: a.jpg comes before b.txt because "jpg" sorts
                // before "txt"; descending puts b.txt first.
                return order == SortOrder3.ASCENDING ? result : -result;
            }
        });
    }

    /**
     * True only for the literal "/"; a null path gives false.
     */
    public static boolean isRootPath(String path) {
        return "/".equals(path);
    }

    public static void sortFileInfoListsDesc(List<FileInfo> first, List<FileInfo> second) {
        // Like sortFileInfoLists but through FileSorter3.sortFilesAlt and without the type sort:
        // 4, 7, 8 and unknown values all end in name ascending.
        int i = Integer.valueOf(CommonConfigPrefs.getInstance().getString("last_sort_type", "-1")).intValue();
        if (i == 1) {
            FileSorter3.sortFilesAlt(first, SortField2.NAME, SortOrder3.DESCENDING);
            FileSorter3.sortFilesAlt(second, SortField2.NAME, SortOrder3.DESCENDING);
        } else if (i == 2) {
            FileSorter3.sortFilesAlt(first, SortField2.SIZE, SortOrder3.DESCENDING);
            FileSorter3.sortFilesAlt(second, SortField2.SIZE, SortOrder3.DESCENDING);
        } else if (i == 3) {
            FileSorter3.sortFilesAlt(first, SortField2.DATE, SortOrder3.DESCENDING);
            FileSorter3.sortFilesAlt(second, SortField2.DATE, SortOrder3.DESCENDING);
        } else if (i == 5) {
            FileSorter3.sortFilesAlt(first, SortField2.SIZE, SortOrder3.ASCENDING);
            FileSorter3.sortFilesAlt(second, SortField2.SIZE, SortOrder3.ASCENDING);
        } else if (i == 6) {
            FileSorter3.sortFilesAlt(first, SortField2.DATE, SortOrder3.ASCENDING);
            FileSorter3.sortFilesAlt(second, SortField2.DATE, SortOrder3.ASCENDING);
        } else {
            FileSorter3.sortFilesAlt(first, SortField2.NAME, SortOrder3.ASCENDING);
            FileSorter3.sortFilesAlt(second, SortField2.NAME, SortOrder3.ASCENDING);
        }
    }

    /**
     * True only for an exact match of AppConstants.pictureLabel.
     */
    public static boolean isSdCardPath(String s) {
        return AppConstants.pictureLabel.equals(s);
    }

    public static boolean isSdCardSubPath(String filePath) {
        // Needs a path strictly longer than pictureLabel that starts with it and ends in "/": the
        // label alone fails on length, the label plus "sub" fails for lack of a trailing slash,
        // and the label plus "sub/" passes.
        return (filePath != null) && (filePath.length() > AppConstants.pictureLabel.length()) && (filePath.startsWith(AppConstants.pictureLabel)) && (filePath.endsWith("/"));
    }

    private static void showError(int resId) {
        // Shows, as a toast, the message that ErrorMessages maps for resId.
        AndroidUtils.showToast(ErrorMessages.getErrorMessage(resId));
    }

    public static void refreshStoragePaths() {
        // storageVolumes is assigned before its value is passed on, so the volume list and the
        // totals stay consistent. When no card is mounted, both keep their previous values.
        if (SdCardUtils.isMounted()) BrowseCategoryFragment.storageInfo = SdCardUtils.sumStorage(BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes());
    }

    public static boolean isSelecting() {
        return isSelectMode;
    }

    private static boolean isVideoPath(String s) {
        // True only for an exact match of AppConstants.videoLabel.
        return AppConstants.videoLabel.equals(s);
    }

    // Scroll positions are stored per tab
    private static String getTabKey(String path) {
        return MainActivity.currentTab + ":" + path;
    }

    /**
     * Removes only the first equal entry and stops. A null or empty list is left alone, and any
     * exception during the scan is printed rather than thrown.
     */
    private static void removeSelectedPath(String path) {
        if ((selectedPaths != null) && (!selectedPaths.isEmpty())) {
            try {
                for (int i = 0; i < selectedPaths.size(); i++)
                    if (selectedPaths.get(i).equals(path)) {
                        selectedPaths.remove(i);
                        return;
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isSelectingAndPasting() {
        return (isSelectMode) && (isPasteMode);
    }

    public static String getDeleteConfirmMessage() {
        // The recycle setting decides whether the prompt speaks of moving to the recycle bin or of
        // deleting.
        boolean recycleOption = RecycleHelper.isRecycleEnabled();
        return QihooApplication.getInstance().getString(!recycleOption ? R.string.is_del : R.string.is_move_to_recycle_bin);
    }

    /**
     * Called on the fragment whose tab has just been shown.
     */
    public void onSelectionCleared() {

    }

    /**
     * On the first call only, this starts the transfer controller's selection, sets the shared
     * select state and installs a pager touch listener; later calls only refresh the buttons and
     * title. from becomes the selected count in the title; when it equals to, the button offers
     * select-none, otherwise select-all. The bottom bar is shown on every call.
     */
    protected final void enterSelectMode(final int from, final int to, final String action) {
        if (!isSelectMode) {
            enterEditMode();
            isSelectMode = true;
            selectionMode = MainActivity.currentTab;
            selectionSource = action;
            // A tap on the pager leaves select mode
            activity.viewPager.setOnTouchListener(new View.OnTouchListener() {
                // A touch counts as a tap unless some move event finds it more than 100 px away
                // vertically from where it went down.
                float touchSlop = 100f;
                float downY;
                int diff;
                float lastY;
                boolean state = false;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.state = true;
                            downY = motionEvent.getY();
                            this.diff = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            lastY = motionEvent.getY();
                            this.diff = (int)(this.downY - this.lastY);
                            if (Math.abs(this.diff) > this.touchSlop) {
                                this.state = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!this.state) {
                                break;
                            }
                            if (Math.abs(this.diff) < 100) {
                                exitSelectMode();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        default:
                            return false;
                    }

                    return false;
                }
            });
        }
        if (to == from) {
            showDeselectAll();
        } else {
            showSelectAll();
        }
        setBottomBarVisible(true);
        showSelectedCount(from);
    }

    /**
     * Posts to the calling thread's looper and runs 80 ms later; to is the pixel distance from the
     * list's top passed to setSelectionFromTop.
     */
    protected final void scrollListTo(final int from, final int to) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment that asked, not the tab shown 80 ms later: only the cloud
                // fragment has the pull list.
                if (pullListView != null) {
                    pullListView.getRefreshableView().setSelectionFromTop(from, to);
                } else {
                    listView.setSelectionFromTop(from, to);
                }
            }
        }, 80L);
    }

    /**
     * List styles use both the position and the offset; grid styles use the position only and drop
     * the offset.
     */
    private void applyScrollPosition(int mode, int from, int to) {
        if (FileShowStyle.checkCurShowIsList(mode))
            scrollListTo(from, to);
        else scrollGridTo(from);
    }

    public final void openUri(Uri uri) {
        // Delegates to the static openUri with this fragment's activity as the context.
        openUri(activity, uri);
    }

    public final void ensureItemVisible(View view) {
        // width receives the visible list's height; it stays -1 when the tab's list is null, and
        // then nothing scrolls.
        int width = -1;
        if (MainActivity.currentTab == NavigationMode.Cloud) {
            if (pullListView != null) width = pullListView.getHeight();
        } else if (listView != null)
            width = listView.getHeight();
        if (width >= 0) {
            int top = view.getTop();
            int offset = AndroidUtils.dpToPx(6.0F);
            int h = width - top - offset;
            int d = 3 * AndroidUtils.dpToPx(52.0F) / 2;
            // h is the space left below the item's top and d is one and a half rows of 52 dp.
            // Example with dpToPx giving 6 and 52: d is 78; a list 800 high with the item top at
            // 730 gives h 64, so it scrolls; bottom 779 gives height 50, s = 724 % 50 = 24 and
            // itemsHeight 88, not below 78, so n is 1 and the row one past the first visible one
            // goes to the top.
            if (h < d) {
                int height = view.getBottom() - top + 1;
                int s = (top - offset) % height;
                int itemsHeight = (s == 0 ? height : s) + h;
                int n = 1;
                if (itemsHeight < d) n = 2;
                if (MainActivity.currentTab == NavigationMode.Cloud)
                    scrollListTo(n + pullListView.getRefreshableView().getFirstVisiblePosition(), 0);
                else
                    scrollListTo(n + this.listView.getFirstVisiblePosition(), 0);
            }
        }
    }

    /**
     * Saves the position with a zero offset.
     */
    public final void saveScrollPosition(String path, int i) {
        saveScrollPosition(path, i, 0);
    }

    /**
     * Overwrites any earlier entry for the same tab and path; i and j are joined with "_", so 12
     * and 40 become "12_40".
     */
    public final void saveScrollPosition(String path, int i, int j) {
        String tabKey = getTabKey(path);
        this.scrollPositions.put(tabKey, new StringBuilder(String.valueOf(i)).append("_").append(j).toString());
    }

    protected final void showActionBar(boolean visible) {
        boolean flag = true;
        // The bar is hidden when no card is mounted. In the Category tab it is also hidden while
        // any of the three adapters is in select mode. In the Dir and Cloud tabs it is hidden
        // during select or paste mode. Only in the remaining cases does visible decide.
        if (actionBarLayout != null) if (!SdCardUtils.isMounted()) {
            actionBarLayout.setVisibility(8);
        } else {
            if (MainActivity.currentTab == NavigationMode.Category) {
                BrowseCategoryFragment categoryFragment;
                if (activity != null) categoryFragment = activity.categoryFragment;
                else categoryFragment = null;
                if ((categoryFragment != null) && (((categoryFragment.fileListAdapter != null) && (categoryFragment.fileListAdapter.selectionMode)) || ((categoryFragment.videoAdapter != null) && (categoryFragment.videoAdapter.selectionMode)) || ((categoryFragment.galleryAdapter != null) && (categoryFragment.galleryAdapter.selectionMode))))
                    flag = true;
                else flag = false;
                if (flag) {
                    actionBarLayout.setVisibility(8);
                    return;
                }
            }
            if (((MainActivity.currentTab != NavigationMode.Dir) && (MainActivity.currentTab != NavigationMode.Cloud)) || ((!isSelectMode) && (!isPasteMode))) {
                if (visible) {
                    // The style buttons are synced before the bar appears, so it shows the toggle
                    // for the style that is not in use.
                    updateStyleButtons();
                    actionBarLayout.setVisibility(0);
                } else actionBarLayout.setVisibility(8);
            } else actionBarLayout.setVisibility(8);
        }
    }

    public boolean handleBackPress(int i) {
        // Returns true only when i is 4; the base does no other work.
        return i == 4;
    }

    /**
     * Called on the fragments whose tabs are not shown after a tab switch.
     */
    public void onSelectionChanged() {

    }

    /**
     * The select-all and select-none buttons of the action mode and of the bottom bar: selects
     * every item, or leaves select mode when everything is already selected.
     */
    public abstract void onPasteModeEnd();

    protected final void scrollGridTo(final int position) {
        // Runs 50 ms later on the calling thread's looper; the cloud tab's grid is its pull grid.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.currentTab == NavigationMode.Cloud) {
                    pullGridView.getRefreshableView().setSelection(position);
                } else {
                    gridView.setSelection(position);
                }
            }
        }, 50L);
    }

    /**
     * Non-negative from and to are applied directly and the map is left alone. Otherwise a saved
     * entry for this tab and file is split on "_", applied and then removed, so it restores only
     * once; with no entry nothing scrolls.
     */
    protected final void restoreScrollPosition(String file, int from, int to) {
        int mode = FileShowStyle.getCurShowStyleIdx();
        String key = getTabKey(file);
        if ((from >= 0) && (to >= 0)) applyScrollPosition(mode, from, to);
        else if (this.scrollPositions.containsKey(key)) {
            String[] arr = this.scrollPositions.get(key).toString().split("_");
            applyScrollPosition(mode, Integer.valueOf(arr[0]), Integer.valueOf(arr[1]));
            this.scrollPositions.remove(key);
        }
    }

    /**
     * With false, one visible bar is hidden per call, the copy bar checked first. With true, the
     * bar for pendingOperation is shown and the other hidden; any other operation, null included,
     * returns without changing either.
     */
    protected final void showOperationBar(boolean f) {
        if (!f) {
            if ((this.copyBar != null) && (this.copyBar.getVisibility() == 0)) this.copyBar.setVisibility(8);
            else if ((this.moveBar != null) && (this.moveBar.getVisibility() == 0))
                this.moveBar.setVisibility(8);
        } else {
            String action = pendingOperation;
            if ("copy".equals(action)) {
                if (moveBar != null) moveBar.setVisibility(8);
                if (copyBar != null) copyBar.setVisibility(View.VISIBLE);
            } else {
                if (!"move".equals(action)) return;
                if (copyBar != null) copyBar.setVisibility(8);
                if (moveBar != null) moveBar.setVisibility(0);
            }
        }
    }

    /**
     * Reloads what the tab shows at its current path.
     */
    public abstract void refreshCurrentView();

    public final void showSelectedCount(int from) {
        // The title is the selected_num string formatted with from.
        activity.getUiHelper().setActionTitle(getString(R.string.selected_num, new Object[]{from}));
    }

    protected final void showPathLayout(boolean visible) {
        // A null pathLayout is ignored; visibility is set only when it differs from the requested
        // one.
        if (pathLayout != null) if (visible) {
            if (pathLayout.getVisibility() != View.VISIBLE) pathLayout.setVisibility(View.VISIBLE);
        } else if (pathLayout.getVisibility() != View.GONE)
            pathLayout.setVisibility(View.GONE);
    }

    public final void showNoSdCardIfNeeded() {
        // Acts only when the title, no-card layout, list and grid all exist and no card is
        // mounted: it shows the no_sdcard text and layout and hides the list, grid, path bar and
        // whichever category grids exist.
        if ((this.titleView != null) && (this.noSdCardLayout != null) && (this.listView != null) && (this.gridView != null) && (!SdCardUtils.isMounted())) {
            showEmptyText(R.string.no_sdcard);
            this.noSdCardLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(8);
            this.gridView.setVisibility(8);
            showPathLayout(false);
            if (this.categoryGridView != null) this.categoryGridView.setVisibility(8);
            if (this.audioGridView != null) this.audioGridView.setVisibility(8);
            if (this.videoGridView != null) this.videoGridView.setVisibility(8);
        }
    }

    protected final void showEmptyText(int id) {
        updateTitlePadding();
        this.titleView.setText(id);
        this.titleView.setPadding(0, 0, 0, 0);
    }

    /**
     * The slide animations are loaded on first use and kept. Showing makes the bar visible before
     * animating it in; hiding starts the slide-out and then sets it gone. A call that matches the
     * current visibility does nothing, so repeated calls replay no animation.
     */
    private void setBottomBarVisible(boolean show) {
        if (show) {
            if ((this.bottomBar != null) && (this.bottomBar.getVisibility() != 0)) {
                if (this.slideInAnimation == null)
                    this.slideInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_from_bottom);
                this.bottomBar.setVisibility(View.VISIBLE);
                this.bottomBar.startAnimation(this.slideInAnimation);
            }
        } else if ((this.bottomBar != null) && (this.bottomBar.getVisibility() != 8)) {
            if (this.slideOutAnimation == null)
                this.slideOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_to_bottom);
            this.bottomBar.startAnimation(this.slideOutAnimation);
            this.bottomBar.setVisibility(8);
        }
    }

    // A second back press within two seconds leaves the app
    public final void handleBackPress() {
        if (this.activity != null) {
            long curTime = System.currentTimeMillis();
            // Only a gap over 2000 ms shows the toast again. Example: presses at 10000 and 11500
            // ms are 1500 apart, so the second exits; presses exactly 2000 apart also exit.
            if (curTime - lastBackPressTime > 2000L) {
                lastBackPressTime = curTime;
                AndroidUtils.showToast(this.activity, R.string.back_confirm);
            } else {
                this.activity.exitApp();
            }
        }
    }

    protected final void restoreScrollPosition(String s) {
        // The key is built from the FileUtils.toPhoneDisplayPath form of s, so the entry must have
        // been saved under that form; -1 for both forces the lookup.
        restoreScrollPosition(FileUtils.toPhoneDisplayPath(s), -1, -1);
    }

    public final void onStorageChanged() {
        // Paths are refreshed before the no-card check so that check sees the new mount state.
        // Category caches, the file item cache and the search index are reset only once the
        // category scan has finished.
        refreshStoragePaths();
        showNoSdCardIfNeeded();
        if (MainActivity.currentTab == NavigationMode.Category) {
            this.activity.categoryFragment.refreshCurrentView();
        } else if (MainActivity.currentTab == NavigationMode.Dir) {
            this.activity.dirFragment.registerMediaReceiver();
        }
        if (BrowseCategoryFragment.scanFinished) {
            // Categories absent from categoryInfoMap are skipped.
            for (FileCategory2 type : AppConstants.categoryTypes) {
                FileCategory category = BrowseCategoryFragment.categoryInfoMap.get(type);
                if (category != null) {
                    category.reset();
                }
            }
            // Both caches are cleared before the scan service is bound on the following line.
            MediaFileUtils.clearImageCache();
            SearchCacheHelper.clearAll();
            ((QihooApplication) QihooApplication.getInstance()).bindScanService();
        }
    }

    protected final void clearScrollPositions(String tabString) {
        // Drops every entry whose whole key starts with tabString and keeps the rest, by copying
        // the survivors into a new map and refilling this one from it.
        Map<String, String> tmpMap = new HashMap();
        for (Map.Entry entry : this.scrollPositions.entrySet()) {
            String k = (String) entry.getKey();
            if (!k.startsWith(tabString)) {
                tmpMap.put(k, (String) entry.getValue());
            }
        }
        this.scrollPositions.clear();
        this.scrollPositions.putAll(tmpMap);
    }

    /**
     * On the first call only, this sets paste mode and the operation, ends the transfer selection
     * and removes the pager listener so a tap no longer leaves the mode; a later call keeps the
     * earlier operation and ignores part. Every call hides the action and bottom bars and shows
     * the operation bar, which reads pendingOperation, so the flag block must run first.
     */
    protected void enterPasteMode(String part) {
        if (!isPasteMode) {
            isPasteMode = true;
            pendingOperation = part;
            exitEditMode();
            activity.viewPager.setOnTouchListener(null);
        }
        this.showActionBar(false);
        showOperationBar(true);
        setBottomBarVisible(false);
    }

    protected final void updatePath(String path) {
        int v = 0;
        if (pathLayout != null) {
            pathLayout.setPath(path);
            showPathLayout(true);
            // The search button is hidden while the search is paused, in the Cloud tab, for paths
            // under phoneRootPath, for zip files and in the APPFILE_SUB category; otherwise it
            // shows. A null pathLayout leaves everything as it is.
            if ((pathLayout.getSearchState() == SearchState.Pause) || (MainActivity.currentTab == NavigationMode.Cloud) || ((!TextUtils.isEmpty(path)) && (path.startsWith(AppConstants.phoneRootPath))) || (ArchiveUtils.isZipFile(path)) || (BrowseCategoryFragment.currentCategory == FileCategory2.APPFILE_SUB))
                v = 1;
            pathLayout.setSearchButtonVisible(v == 0);
        }
    }

    protected final void showSelectAll() {
        activity.getUiHelper().showSelectAll();
    }

    protected final void showDeselectAll() {
        activity.getUiHelper().showSelectNone();
    }

    /**
     * Resets all shared select and paste state and empties selectedPaths, so every fragment leaves
     * the mode together. pathLayout is read without a null check, so it must be set; the action
     * bar returns only when no search is running.
     */
    public void exitSelectMode() {
        isSelectMode = false;
        isPasteMode = false;
        selectionMode = null;
        selectionSource = null;
        pendingOperation = null;
        activity.viewPager.setOnTouchListener(null);
        selectedPaths.clear();
        exitEditMode();
        showOperationBar(false);
        setBottomBarVisible(false);
        if (!pathLayout.isSearching()) showActionBar(true);
    }

    protected void resetSelectState() {
        // Select mode is left as it is while paste mode and the operation are dropped. The pager
        // gets a listener that handles nothing, replacing the tap-to-exit listener from
        // enterSelectMode.
        isPasteMode = false;
        pendingOperation = null;
        activity.viewPager.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                }
        );
        showOperationBar(false);
    }

    public final void enterEditMode() {
        activity.getTransferController().startSelection();
    }

    protected final void updateStyleButtons() {
        // Shows the button that switches to the other style: the grid toggle while the list style
        // is current, the list toggle otherwise. Does nothing unless both buttons exist.
        if ((gridViewToggleButton != null) && (listViewToggleButton != null)) {
            if (FileShowStyle.checkCurShowIsList()) {
                gridViewToggleButton.setVisibility(View.VISIBLE);
                listViewToggleButton.setVisibility(View.GONE);
            } else {
                listViewToggleButton.setVisibility(View.VISIBLE);
                gridViewToggleButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cast to MainActivity, so this fragment works only inside it. The four
        // media broadcasts carry the volume as file data, and a filter without a data scheme
        // matches only intents without data, so the "file" scheme is needed for any of them to
        // arrive.
        this.activity = (MainActivity) getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        this.activity.registerReceiver(this.mediaReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate, against the same activity.
        this.activity.unregisterReceiver(this.mediaReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reread on every resume so changes made elsewhere take effect on return;
        // showDeviceFlag follows the recycle setting, hidden files default to false and the
        // folder-meaning option to true.
        showDeviceFlag = RecycleHelper.isRecycleEnabled();
        showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false));
        showDirMeaningOption = CommonConfigPrefs.getInstance().getBoolean("need_show_dir_meaning_option", Boolean.valueOf(true));
    }

    protected final void refreshBars() {
        // Paste mode wins over select mode: paste shows only the operation bar, select only the
        // bottom bar, and with neither only the action bar is asked for, which showActionBar may
        // still hide.
        if (isPasteMode) {
            showActionBar(false);
            setBottomBarVisible(false);
            showOperationBar(true);
        } else if (isSelectMode) {
            showActionBar(false);
            showOperationBar(false);
            setBottomBarVisible(true);
        } else {
            setBottomBarVisible(false);
            showOperationBar(false);
            showActionBar(true);
        }
    }

    public final void updateTitlePadding() {
        // While the input method is active for the path layout's window, the title gets 120 dp of
        // bottom padding, otherwise none; without a path layout there is never padding.
        if (this.pathLayout == null) this.titleView.setPadding(0, 0, 0, 0);
        else if (AndroidUtils.isInputMethodActive(this.pathLayout.getWindowToken()))
            this.titleView.setPadding(0, 0, 0, AndroidUtils.dpToPx(120.0F));
        else this.titleView.setPadding(0, 0, 0, 0);
    }

    private boolean isCategoryInSelectMode() {
        BrowseCategoryFragment categoryFragment;
        if (this.activity != null) {
            categoryFragment = this.activity.categoryFragment;
        } else {
            categoryFragment = null;
        }
        // True when any of the category fragment's three adapters exists and is in selection mode;
        // false without an activity or category fragment.
        if ((categoryFragment != null) && (((categoryFragment.fileListAdapter != null) && (categoryFragment.fileListAdapter.selectionMode)) || ((categoryFragment.videoAdapter != null) && (categoryFragment.videoAdapter.selectionMode)) || ((categoryFragment.galleryAdapter != null) && (categoryFragment.galleryAdapter.selectionMode))))
            return true;
        return false;
    }

    private void showBottomBar() {
        // Same steps as the showing half of setBottomBarVisible.
        if ((this.bottomBar != null) && (this.bottomBar.getVisibility() != 0)) {
            if (this.slideInAnimation == null)
                this.slideInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_from_bottom);
            this.bottomBar.setVisibility(0);
            this.bottomBar.startAnimation(this.slideInAnimation);
        }
    }

    private void hideBottomBar() {
        // Same steps as the hiding half of setBottomBarVisible.
        if ((this.bottomBar != null) && (this.bottomBar.getVisibility() != 8)) {
            if (this.slideOutAnimation == null)
                this.slideOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_to_bottom);
            this.bottomBar.startAnimation(this.slideOutAnimation);
            this.bottomBar.setVisibility(8);
        }
    }

    private void addTitleBottomPadding() {
        this.titleView.setPadding(0, 0, 0, AndroidUtils.dpToPx(120.0F));
    }

    private void clearTitlePadding() {
        this.titleView.setPadding(0, 0, 0, 0);
    }

    private void setEditButtonText(int id) {
        this.activity.editBtn.setText(getString(id));
    }

    private void refreshCurrentFragment() {
        // Category reloads its view and Dir re-registers its media receiver; other tabs do
        // nothing.
        if (MainActivity.currentTab == NavigationMode.Category) this.activity.categoryFragment.refreshCurrentView();
        else if (MainActivity.currentTab == NavigationMode.Dir)
            this.activity.dirFragment.registerMediaReceiver();
    }

    private void registerStorageReceiver() {
        // Same four actions and scheme as onCreate, given as action strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addDataScheme("file");
        this.activity.registerReceiver(this.mediaReceiver, filter);
    }

    private void unregisterStorageReceiver() {
        this.activity.unregisterReceiver(this.mediaReceiver);
    }

    public static boolean isPasting() {
        return isPasteMode;
    }

    private static NavigationMode getSelectionMode() {
        return selectionMode;
    }

    private static String getPendingOperation() {
        return pendingOperation;
    }

    private void refreshModeState() {
        // Outside paste mode, paste state is dropped, and when select mode is also off the full
        // exit runs. In paste mode, enterPasteMode is called again with the stored operation,
        // which only refreshes the bars because the flag is already set; the transport status and
        // action bar are then hidden.
        if (!isPasteMode) {
            resetSelectState();
            if (!isSelectMode) {
                exitSelectMode();
            }
        } else {
            if ("copy".equals(pendingOperation)) {
                enterPasteMode("copy");
            } else if ("move".equals(pendingOperation)) {
                enterPasteMode("move");
            }
            if (this.transportStatus != null) this.transportStatus.setVisibility(8);
            showActionBar(false);
        }
    }

    private void exitEditMode() {
        this.activity.getTransferController().endSelection();
    }

    /**
     * Being an inner class, each receiver reaches the fragment instance that registered it.
     */
    private class MediaReceiver extends BroadcastReceiver {

        private MediaReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The external storage state is compared with "mounted"; only then are the paths and
            // the current view refreshed. The no-card check runs for every broadcast received.
            if (Environment.getExternalStorageState().equals("mounted")) {
                BrowseBaseFragment.refreshStoragePaths();
                BrowseBaseFragment.this.refreshCurrentView();
            }
            BrowseBaseFragment.this.showNoSdCardIfNeeded();
        }
    }
}
