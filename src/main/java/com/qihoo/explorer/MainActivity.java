/*
 * Runs the main screen: a three-page ViewPager with category, directory and cloud browsing
 * fragments, plus a side menu and an action bar that shows the signed-in account. Incoming intents
 * are parsed into the static currentTab and pendingPath. applyPendingPath then writes that target
 * into the matching fragment's static path fields, reposting itself through the handler while that
 * fragment's view is not yet created, and finally selects the page. Page changes from the pager,
 * tab strip, tab buttons and action bar lead to switchTab, which records currentTab and notifies
 * all three fragments. Menu entries open other screens, toggle hidden files, and run cache-clean
 * and recycle-empty tasks through TaskManager behind progress dialogs.
 */
package com.qihoo.explorer;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.qihoo.explorer.afs.AFSActivity;
import com.qihoo.explorer.clean.FileCleanActivity;
import com.qihoo.explorer.cloud.BaseTransportActivity;
import com.qihoo.explorer.cloud.DownloadListActivity;
import com.qihoo.explorer.cloud.LoginActivity;
import com.qihoo.explorer.cloud.UploadListActivity;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.operation.FileRenameHelper;
import com.qihoo.explorer.task.CacheClearTask;
import com.qihoo.explorer.task.RecycleEmptyTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.update.UpdateHelper;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FeichuanLauncher;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MenuActions;
import com.qihoo.explorer.util.RecycleHelper;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.AboutDialog;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.PagerSlidingTabStrip;
import com.qihoo.explorer.view.ProgressDialog2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends BaseTransportActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ActionBar.TabListener {

    public static final String TAG = "MainActivity";
    
    public ViewPager viewPager;
    /**
     * Order is fixed at category, directory, cloud (indices 0, 1, 2); indexOfTab, tabFromIndex and
     * the adapter's titles all rely on this order.
     */
    private ArrayList<Fragment> fragments;
    public BrowseDirFragment dirFragment;
    public BrowseCloudFragment cloudFragment;
    public BrowseCategoryFragment categoryFragment;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Static, so it outlives this instance. It stays null until parseTabAndPath runs, and
     * indexOfTab(null) gives -1.
     */
    public static NavigationMode currentTab = null;
    /**
     * Target path waiting to be applied. parseTabAndPath sets it, and applyPendingPath sets it
     * back to null once the target fragment's view exists; null or empty means there is nothing to
     * apply.
     */
    public static String pendingPath = null;
    /**
     * True when the path came from the intent's action rather than from extras or the saved state.
     * While set, Back on the category tab can call confirmExit directly. switchTab clears it on
     * leaving the category tab.
     */
    public static boolean openedFromIntentCategory = false;

    /**
     * Key for the tab index, written into the saved state and passed as an extra to the relaunched
     * activity in onRestoreInstanceState.
     */
    public final String KEY_FRAGMENT_INDEX = "fragment_show_index";
    /**
     * Marker that onSaveInstanceState always sets; when a restored bundle carries it,
     * onRestoreInstanceState finishes and starts a fresh activity.
     */
    public final String KEY_SAVED_STATE = "isSavedInstanceState";
    
    private final int requestCodeFirst = 102;
    private final int requestCodeSecond = 108;

    private DisplayMetrics displayMetrics;
    /**
     * Until the first onResume, onPageSelected syncs the action bar but does not call switchTab.
     */
    private boolean resumed = false;
    private Button tabCategoryBtn;
    private Button tabDirBtn;
    private Button tabCloudBtn;

    public LinearLayout titleBar;
    public RelativeLayout topBarLayout;
    public ImageView backBtn;
    public ImageView verLine;
    public ImageView verticalLine;
    public TextView editBtn;
    public TextView topBarTitle;

    /**
     * Set by onNewIntent, which has already applied the new target, so the following onResume
     * skips applyPendingPath; onResume then resets it.
     */
    private boolean restartedFromNewIntent = false;

    /**
     * Set by parseShortcutIntent for the music, video and document shortcuts. It keeps
     * applyPendingPath from falling back to the category root, and is cleared once a target is
     * applied.
     */
    boolean fromShortcutIntent;
    private boolean menuKeyArmed = false;
    private boolean menuKeyHandled = false;
    
    public FileCopyHelper primaryHelper;
    public FileDeleteHelper secondaryHelper;
    public FileRenameHelper tertiaryHelper;
    
    /**
     * Selection state that onPageScrollStateChanged ends whenever the pager's scroll state
     * changes.
     */
    SelectionManager transferController;
    SelectionListenerImpl uiHelper;
    
    /**
     * Handler that runs every delayed job posted from here: retries of applyPendingPath, the
     * start-up tasks and the jobs posted by exitApp.
     */
    Handler handler = new MainHandler(this);
    
    TextView recycleSizeText;
    TextView cacheSizeText;
    ProgressDialog2 cacheCleanDialog;
    ProgressDialog2 recycleEmptyDialog;
    /**
     * Mirrors the preference "need_to_show_hidden_files". It is read in refreshHiddenFilesState
     * and flipped in onClick.
     */
    private boolean showHiddenFiles = false;
    private ImageButton hiddenFilesBtn;
    private TextView headerText;
    private Menu optionsMenu;
    
    /**
     * Inflates the home layout and binds the title bar, the three tab buttons and the top bar,
     * registering this activity as their click listener. The tab strip and pager are only looked
     * up here; initFragments wires them.
     */
    private void initViews() {
        setContentView(R.layout.home);
        
        disablePermanentMenuKey();

        displayMetrics = getResources().getDisplayMetrics();

        titleBar = (LinearLayout)findViewById(R.id.title);
        tabCategoryBtn = (Button)findViewById(R.id.tab_category);
        tabCategoryBtn.setOnClickListener(this);
        tabDirBtn = (Button)findViewById(R.id.tab_dir);
        tabDirBtn.setOnClickListener(this);
        tabCloudBtn = (Button)findViewById(R.id.tab_cloud);
        tabCloudBtn.setOnClickListener(this);

        topBarLayout = (RelativeLayout)findViewById(R.id.topbar_layout);
        topBarTitle = (TextView)findViewById(R.id.top_bar_title);
        verLine = (ImageView)findViewById(R.id.ver_line);
        verticalLine = (ImageView)findViewById(R.id.vertical_line);
        backBtn = (ImageView)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        editBtn = (TextView)findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(this);
        
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    /**
     * Builds the fragments in pager order, attaches the adapter and listeners, and styles the tab
     * strip. applyPendingPath must come last because it reads viewPager.getCurrentItem() and the
     * fragment fields set above.
     */
    private void initFragments() {
        categoryFragment = new BrowseCategoryFragment();

        fragments = new ArrayList<Fragment>();
        fragments.add(categoryFragment);
        dirFragment = new BrowseDirFragment();
        fragments.add(dirFragment);
        cloudFragment = new BrowseCloudFragment();
        fragments.add(cloudFragment);
        viewPager.setAdapter(new MainActivity$HomeFragmentPagerAdapter(this, fragments));
        viewPager.setOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps every page attached from any position, so a
        // fragment that has built its view keeps it while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.initTabStyle();
        tabStrip.initIndicatorStyle();
        // Sizes are given in dp and sp and converted to pixels for the current display. For
        // example, at density 2.0, 1 dp becomes 2 px; the int cast drops any fraction.
        tabStrip.setLineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                displayMetrics));
        applyPendingPath();
    }

    /**
     * Decides which tab and path to open. The "tab" and "path" extras are used only when both are
     * non-empty. Otherwise a path derived from the intent action selects the category tab, and
     * failing that, the state saved at the last exit is restored. The result goes into the static
     * currentTab and pendingPath.
     */
    private static void parseTabAndPath(Intent intent) {
        String tab = intent.getStringExtra("tab");
        String path = intent.getStringExtra("path");
        // isEmpty is true for null as well as "", so a missing extra counts as empty.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(tab)) {
            path = AppUtils.actionToPath(intent.getAction());
            if (!TextUtils.isEmpty(path)) {
                openedFromIntentCategory = true;
                tab = "category";
            } else {
                openedFromIntentCategory = false;
                ContentValues lastPath = AppUtils.loadLastExitState();
                tab = lastPath.getAsString("tab");
                path = lastPath.getAsString("path");
            }
        }
        // A null tab becomes "" and the comparison ignores case. Anything that is not dir or
        // cloud, "" included, falls through to the category tab.
        tab = tab == null ? "" : tab.toLowerCase();
        if (NavigationMode.Dir.toString().toLowerCase().equals(tab)) {
            currentTab = NavigationMode.Dir;
            // A real path is turned into its display form under the phone root; a display path,
            // as saved at exit, is kept.
            pendingPath = path.startsWith(File.separator) ? FileUtils.toPhoneDisplayPath(path) : path;
        } else if (NavigationMode.Cloud.toString().toLowerCase().equals(tab)) {
            currentTab = NavigationMode.Cloud;
            // replaceFirst treats the label as a regular expression and swaps the first match for
            // the separator. For example, label + "docs/" becomes "/docs/".
            pendingPath = path.replaceFirst(AppConstants.myCloudLabel, File.separator);
        } else {
            currentTab = NavigationMode.Category;
            // Category paths get the same treatment with the phone label; a path without the label
            // is kept unchanged.
            pendingPath = path.replaceFirst(AppConstants.myPhoneLabel, File.separator);
        }
    }

    /**
     * Maps a pager index to its tab: 1 is Dir, 2 is Cloud, and every other value, 0 and negatives
     * included, is Category.
     */
    private static NavigationMode tabFromIndex(int fragmentIndex) {
        NavigationMode mode;
        switch (fragmentIndex) {
            case 1:
                mode = NavigationMode.Dir;
                break;
            case 2:
                mode = NavigationMode.Cloud;
                break;
            default:
                mode = NavigationMode.Category;
                break;
        }
        return mode;
    }
    
    /**
     * Inverse of tabFromIndex for the three known tabs; a null tab gives -1.
     */
    private static int indexOfTab(NavigationMode tab) {
        int index = -1;
        if (NavigationMode.Category == tab) {
            index = 0;
        } else if (NavigationMode.Dir == tab) {
            index = 1;
        } else if (NavigationMode.Cloud == tab) {
            index = 2;
        }
        return index;
    }

    /**
     * Moves the UI to pendingPath on currentTab, and does nothing when no path is pending. If the
     * target fragment's view is not created yet, it posts a retry and returns with pendingPath
     * untouched, so a later call can apply it. Otherwise it sets that fragment's static path
     * fields, clears pendingPath and fromShortcutIntent, and selects the matching page.
     */
    public final void applyPendingPath() {
        if (!TextUtils.isEmpty(pendingPath)) {
            if (NavigationMode.Category == currentTab) {
                if (categoryFragment == null || !categoryFragment.viewCreated) {
                    postRetry();
                    return;
                }
                FileCategory2 categoryType = null;

                String path = pendingPath;

                // categoryTitleIds and categoryTypes are parallel arrays. The first title T for
                // which the path starts with "/T/" picks the type at the same index. A path such
                // as "/T" without a trailing separator does not match.
                for (int i = 0; i < AppConstants.categoryTitleIds.length; i++) {
                    int titleId = AppConstants.categoryTitleIds[i];
                    String title = QihooApplication.getAppContext().getString(titleId);

                    if (path.startsWith(File.separator + title + File.separator)) {
                        categoryType = AppConstants.categoryTypes[i];
                        break;
                    }
                }
                // Written before the album fallback below, which may overwrite it.
                BrowseCategoryFragment.currentCategory = categoryType;

                // The bare root "/" stays as the category home with a null category. Any other
                // unmatched path is treated as a picture folder.
                if (categoryType == null && !pendingPath.equals(File.separator)) {
                    // a path outside the known categories is shown as a picture album
                    BrowseCategoryFragment.currentCategory = FileCategory2.IMAGE;
                    BrowseCategoryFragment.albumPath = pendingPath;
                    // Shown as the picture label followed by the folder's own name and a
                    // separator. For example, "/x/y/Cam" becomes the picture label + "Cam/".
                    BrowseCategoryFragment.currentPath = AppConstants.pictureLabel
                            + FileUtils.getFileName(pendingPath) + File.separator;

                } else {

                    BrowseCategoryFragment.currentPath = pendingPath;
                    // For the app-file category, the displayed path is always the apk label,
                    // whatever the pending path was.
                    if (BrowseCategoryFragment.currentCategory == FileCategory2.APPFILE) {
                        BrowseCategoryFragment.currentPath = AppConstants.apkFileLabel;
                    }
                }

                // fall back to the category root unless the category was opened directly
                // or its key is assigned
                if (!fromShortcutIntent && !openedFromIntentCategory
                        && !CategoryGuideAdapter.isKeyAssigned(String
                                .valueOf(BrowseCategoryFragment.currentCategory))) {
                    // When currentCategory is null, String.valueOf passes the text "null" to
                    // isKeyAssigned.
                    BrowseCategoryFragment.currentCategory = null;
                    BrowseCategoryFragment.albumPath = "/";
                    BrowseCategoryFragment.currentPath = "/";
                }
                // The fragment has drawn its home grid already: it shows the applied state now.
                categoryFragment.refreshCurrentView();

            } else if (NavigationMode.Dir == currentTab) {
                if (dirFragment == null || !dirFragment.viewCreated) {
                    postRetry();
                    return;
                }
                // A search still open in the directory path bar is closed, except when the target
                // came from a category intent action.
                if (!openedFromIntentCategory) {
                    if (dirFragment != null) {
                        if (dirFragment.pathLayout.isSearching()) {
                            dirFragment.pathLayout.finishSearch();
                        }
                    }
                }

                // isInsideZip is checked first. A path inside an archive opens its parent
                // directory. A path to an archive itself opens the directory that holds the
                // archive. Any other path is used as it is.
                if (ArchiveUtils.isInsideZip(pendingPath)) {
                    BrowseDirFragment.currentPath = FileUtils.getParentDirectory(pendingPath);
                } else if (ArchiveUtils.isZipFile(pendingPath)) {
                    BrowseDirFragment.currentPath = FileUtils.getParentDirectory(ArchiveUtils
                            .getArchivePath(pendingPath));
                } else {
                    BrowseDirFragment.currentPath = pendingPath;
                    // The phone label means the directory root, so the default path is chosen from
                    // the mounted volumes instead.
                    if (AppConstants.myPhoneLabel2.equals(pendingPath)) {
                        resetDirDefaultPath();
                    }

                }
            } else if (NavigationMode.Cloud == currentTab) {
                // Unlike the other tabs, the cloud path is written before the readiness check, so
                // a retry writes the same value again.
                BrowseCloudFragment.currentPath = pendingPath;
                if (cloudFragment == null || !cloudFragment.viewCreated) {
                    postRetry();
                    return;
                }
            }
            // Reached only when the target fragment's view exists, so the pending target is
            // consumed exactly here.
            fromShortcutIntent = false;
            pendingPath = null;
            // Compared with the page already showing, because setCurrentItem to the same index
            // does not fire onPageSelected.
            int fragmentIndex = viewPager.getCurrentItem();
            int tabIndex = indexOfTab(currentTab);
            // On a different page, the page change leads through onPageSelected to switchTab (once
            // resumed). On the same page no page event comes, so the fragment is flagged to reload
            // and switchTab is called directly.
            if (fragmentIndex != tabIndex) {
                dirFragment.firstResume = true;
                viewPager.setCurrentItem(tabIndex);
            } else {
                if (NavigationMode.Dir == currentTab) {
                    dirFragment.firstResume = true;
                } else if (NavigationMode.Cloud == currentTab) {
                    cloudFragment.needsReload = true;
                }
                switchTab(currentTab);
            }
        }
    }

    /**
     * With more than one storage volume, the directory tab opens at the phone label. With one or
     * none it opens at the sdcard path. A null volume list leaves currentPath unchanged.
     */
    public static void resetDirDefaultPath() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            return;
        }
        BrowseDirFragment.currentPath = BrowseCategoryFragment.storageVolumes.size() > 1 ? AppConstants.myPhoneLabel2
                : AppConstants.sdcardPath;
    }

    /**
     * Schedules MainRefreshRunnable on the handler after 50 ms.
     */
    private void postRetry() {
        handler.postDelayed(new MainRefreshRunnable(this), 50);

    }

    /**
     * Runs only when the chosen tab's fragment has created its view; otherwise nothing changes,
     * currentTab included. It records the tab, calls onSelectionChanged on the other two fragments
     * and onSelectionCleared on the chosen one.
     */
    private void switchTab(NavigationMode tab) {
        boolean ready = false;
        if (NavigationMode.Category == tab) {
            ready = categoryFragment != null && categoryFragment.viewCreated;
        } else if (NavigationMode.Dir == tab) {
            ready = dirFragment != null && dirFragment.viewCreated;
        } else if (NavigationMode.Cloud == tab) {
            ready = cloudFragment != null && cloudFragment.viewCreated;
        } else {
            // Only a null tab reaches this branch; it then stores null in currentTab and notifies
            // no fragment.
            ready = true;
        }

        if (ready) {
            // The shared last-back-press time goes back to 0 on every tab change.
            BrowseBaseFragment.lastBackPressTime = 0l;

            // Leaving the category tab ends intent-category mode, so Back in onKeyDown goes back
            // to normal handling.
            if (NavigationMode.Category != tab && openedFromIntentCategory) {
                openedFromIntentCategory = false;
            }

            currentTab = tab;
            if (NavigationMode.Category == tab) {
                dirFragment.onSelectionChanged();
                cloudFragment.onSelectionChanged();
                categoryFragment.onSelectionCleared();
            } else if (NavigationMode.Dir == tab) {
                categoryFragment.onSelectionChanged();
                cloudFragment.onSelectionChanged();
                dirFragment.onSelectionCleared();
            } else if (NavigationMode.Cloud == tab) {
                categoryFragment.onSelectionChanged();
                dirFragment.onSelectionChanged();
                cloudFragment.onSelectionCleared();
            }
        }
    }

    private void openExTools() {
        Intent intent = new Intent(MainActivity.this, ExToolsActivity.class);
        startActivity(intent);

    }

    private static void noOpStart() {
        return;
    }

    private static void noOpStop() {
        return;
    };

    /**
     * Runs before parseTabAndPath on the same intent. For the music, video or document shortcut
     * label, it rewrites the extras to tab "category" with the label as the path, so
     * parseTabAndPath takes the extras branch. Other values leave the intent unchanged. An intent
     * without extras is ignored.
     */
    private void parseShortcutIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String shortCut = intent.getExtras().getString("key_shortcut");
        if (AppConstants.musicLabel.equals(shortCut)) {
            intent.putExtra("tab", "category");
            intent.putExtra("path", shortCut);
            fromShortcutIntent = true;
        } else if (AppConstants.videoLabel.equals(shortCut)) {
            intent.putExtra("tab", "category");
            intent.putExtra("path", shortCut);
            fromShortcutIntent = true;
        } else if (AppConstants.documentLabel.equals(shortCut)) {
            intent.putExtra("tab", "category");
            intent.putExtra("path", shortCut);
            fromShortcutIntent = true;
        }
    }

    /**
     * Reads the preference (default false), updates the toggle icon, then starts recounting the
     * cache and recycle sizes.
     */
    private void refreshHiddenFilesState() {
        showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean(
                "need_to_show_hidden_files", false);
        hiddenFilesBtn.setImageResource(showHiddenFiles ? R.drawable.blue_selected
                : R.drawable.blue_unselected);
        refreshCacheSize();
        refreshRecycleSize();

    }

    /**
     * Formats with one decimal digit. A result of exactly "0.0B" is shown as empty text, which
     * onClick and onCacheCleaned read as nothing to clean. A null view is ignored.
     */
    static void setSizeText(long size, TextView textView) {
        if (textView == null) {
            return;
        }
        String sizeStr = FileUtils.formatSizeWithDigits(size, 1);
        if ("0.0B".equals(sizeStr)) {
            textView.setText("");
        } else {
            textView.setText(sizeStr);
        }
    }

    /**
     * Shows the counting placeholder and starts ElapsedTimeReporter on a new thread; the
     * placeholder stays until a later update replaces it.
     */
    final void refreshCacheSize() {
        cacheSizeText.setText(R.string.count_size);
        new Thread(new ElapsedTimeReporter(this)).start();
    }

    /**
     * Same as refreshCacheSize but for the recycle size, run by StorageStatTask on a new thread.
     */
    final void refreshRecycleSize() {
        recycleSizeText.setText(R.string.count_size);
        new Thread(new StorageStatTask(this)).start();
    }

    /**
     * Finishes the activity and saves the exit state that parseTabAndPath falls back to on the
     * next start. It then marks every fragment view as not created and posts two jobs on the
     * handler, at 200 ms and 3600 ms.
     */
    public final void exitApp() {
        finish();
        AppUtils.saveLastExitState();
        // With viewCreated false, applyPendingPath, switchTab and the refresh methods treat all
        // three fragments as not ready.
        categoryFragment.viewCreated = false;
        dirFragment.viewCreated = false;
        cloudFragment.viewCreated = false;
        // Shared flag on the application class, set before the delayed jobs run.
        QihooApplication.exitRequested = true;
        handler.postDelayed(new BackgroundInitStarter(this), 200);
        handler.postDelayed(new MainInitRunnable(this), 3600);
    }

    public final void openUploadList() {
        startActivity(new Intent(this, UploadListActivity.class));
    }

    public final void openDownloadList() {
        startActivity(new Intent(this, DownloadListActivity.class));
    }

    /**
     * Refreshes only the current tab's fragment, and only once its view exists.
     */
    public final void refreshCurrentTab() {
        if (NavigationMode.Category == currentTab) {
            if (categoryFragment != null && categoryFragment.viewCreated) {
                categoryFragment.refreshCurrentView();
            }
        } else if (NavigationMode.Dir == currentTab) {
            if (dirFragment != null && dirFragment.viewCreated) {
                dirFragment.refreshCurrentView();
            }
        } else if (NavigationMode.Cloud == currentTab && cloudFragment != null
                && cloudFragment.viewCreated) {
            cloudFragment.refreshCurrentView();
        }
    }

    /**
     * Brings the visible tab and the category tab up to date now. The pages that are not refreshed
     * are flagged instead (firstResume for directory, needsReload for cloud) to reload later.
     * Nothing happens when the current tab's fragment is not ready.
     */
    public final void refreshAllTabs() {
        if (NavigationMode.Category == currentTab) {
            if (categoryFragment != null && categoryFragment.viewCreated) {
                categoryFragment.refreshCurrentView();
                dirFragment.firstResume = true;
                cloudFragment.needsReload = true;
            }
        } else if (NavigationMode.Dir == currentTab) {
            if (dirFragment != null && dirFragment.viewCreated) {
                categoryFragment.refreshCurrentView();
                dirFragment.refreshCurrentView();
                cloudFragment.needsReload = true;
            }
        } else if (NavigationMode.Cloud == currentTab && cloudFragment != null
                && cloudFragment.viewCreated) {
            categoryFragment.refreshCurrentView();
            dirFragment.firstResume = true;
            cloudFragment.refreshCurrentView();
        }
    }
    
    /**
     * Adds three action-bar tabs in pager order; every index from 2 up is labelled cloud.
     * Selecting one moves the pager in onTabSelected.
     */
    private void addActionBarTabs() {
        int tabNum = 3;
        for (int i = 0; i < tabNum; i++) {
            ActionBar.Tab tab = this.getSupportActionBar().newTab();
            switch (i) {
                case 0:
                    tab.setText(R.string.tab_category);
                    break;
                case 1:
                    tab.setText(R.string.tab_dir);
                    break;
                default:
                    tab.setText(R.string.tab_cloud);
                    break;
            }
            tab.setTabListener(this);
            getSupportActionBar().addTab(tab);
        }
    }
    
    /**
     * Replaces the action bar's custom view on each call and binds its clicks again. With no user
     * it shows the default avatar and the login prompt, with a user but no image URL it shows the
     * name and the default avatar, and otherwise it starts AvatarLoader on a new thread.
     */
    final void updateActionBarUser(UserInfo userInfo, boolean refresh) {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(R.layout.home_title_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.show();
        
        actionBar.getCustomView().setOnClickListener(this);
        ImageButton userBtn = (ImageButton)(actionBar.getCustomView()
                .findViewById(R.id.user_head_btn));
        TextView userName = (TextView)(actionBar.getCustomView().findViewById(R.id.title_text));
        userBtn.setOnClickListener(this);
        // Logged out: the header ends here, with no name or avatar to load.
        if (userInfo == null) {
            userBtn.setImageResource(R.drawable.default_avatar);
            userName.setText(R.string.login_now);
            return;
        }

        userName.setText(userInfo.username);
        if (TextUtils.isEmpty(userInfo.imgUrl)) {

            userBtn.setImageResource(R.drawable.default_avatar);

        } else {
            AvatarLoader avatarLoader = new AvatarLoader(this, userInfo, refresh, userBtn);
            Thread thread = new Thread(avatarLoader);
            thread.start();
        }

    }

    /**
     * Shows the locally stored account at once, then asks for fresh user info, whose result goes
     * to MainUserInfoCallback. This is the same sequence onResume runs.
     */
    private void updateAccountHeader() {
        if (!UserHelper.isLoggedIn()) {
            updateActionBarUser(null, false);
        } else {
            UserInfo userInfo = UserHelper.loadUserInfo();
            updateActionBarUser(userInfo, false);

            UserHelper.fetchUserInfo(new MainUserInfoCallback(this));
        }
    }

    /**
     * With background tasks still running, asks first: the cancel button is the forced exit and OK
     * continues running, with MainDialogListener handling the choice. With no running tasks it
     * exits at once.
     */
    public final void confirmExit() {
        if (!TaskManager.getInstance().getRunningTasks().isEmpty()) {
            ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, new MainDialogListener(
                    this));
            dialog.setMessage(getString(R.string.confirm_exit_for_background_task_running))
                    .setTitle(getString(R.string.exit_confirm))
                    .setCancelText(getString(R.string.force_exit))
                    .setOkText(getString(R.string.continue_run))
                    .show();
        } else {
            exitApp();
        }
    }

    /**
     * The dialog is created once and reused. Each show tags it with the task id, so onCacheCleaned
     * only dismisses it for the matching task.
     */
    private void showCacheCleanDialog(int taskId) {
        if (cacheCleanDialog == null) {
            cacheCleanDialog = new ProgressDialog2(this, true);
            cacheCleanDialog.setTitle(getString(R.string.setting_clean_cache));
            cacheCleanDialog.setProgressListener(new CleanCacheConfirmListener(this));

        }
        // Retagging before show means a finish message for an earlier task no longer matches this
        // dialog.
        cacheCleanDialog.setType(taskId);
        cacheCleanDialog.show();
    }

    /**
     * msg.arg2 carries the finished task's id. The dialog is dismissed only if it is showing with
     * that id.
     */
    final void onCacheCleaned(Message msg) {
        int taskId = msg.arg2;
        if (cacheCleanDialog != null && cacheCleanDialog.isShowing()
                && cacheCleanDialog.getType() == taskId) {
            cacheCleanDialog.dismiss();
        }

        // The size is read before the text is cleared below; it is both the amount reported in the
        // toast and the test for whether anything was cleaned.
        String sizeStr = cacheSizeText.getText().toString();
        if (TextUtils.isEmpty(sizeStr)) {
            AndroidUtils.showToast(R.string.setting_tip_no_cache_clean);
        } else {
            AndroidUtils.showToast(getString(R.string.setting_tip_clean_cache_success, sizeStr));
        }
        cacheSizeText.setText("");
    }

    /**
     * Registers a new RecycleEmptyTask with TaskManager and tags the shared recycle dialog with
     * the returned id, creating the dialog the first time.
     */
    final void showRecycleEmptyDialogWithSize() {

        RecycleEmptyTask task = new RecycleEmptyTask();
        int taskId = TaskManager.getInstance().addTask(task);

        if (recycleEmptyDialog == null) {
            recycleEmptyDialog = new ProgressDialog2(this, true);
            recycleEmptyDialog.setTitle(getString(R.string.recycle_empty_title));
            recycleEmptyDialog.setProgressListener(new RecycleEmptyConfirmListener(this));
        }
        recycleEmptyDialog.setType(taskId);
        recycleEmptyDialog.show();
    }

    private void showRecycleEmptyDialog(int taskId) {
        if (recycleEmptyDialog == null) {
            recycleEmptyDialog = new ProgressDialog2(this, true);
            recycleEmptyDialog.setTitle(getString(R.string.recycle_empty_title));
            recycleEmptyDialog.setProgressListener(new RecycleEmptyConfirmListener(this));
        }
        recycleEmptyDialog.setType(taskId);
        recycleEmptyDialog.show();
    }

    /**
     * Dismisses the recycle dialog only when it shows the finished task's id (msg.arg2). It always
     * clears the size text and reports success.
     */
    final void onRecycleEmptied(Message msg) {
        int taskId = msg.arg2;
        if (recycleEmptyDialog != null && recycleEmptyDialog.isShowing()
                && recycleEmptyDialog.getType() == taskId) {
            recycleEmptyDialog.dismiss();
        }
        recycleSizeText.setText("");
        AndroidUtils.showToast(R.string.recycle_empty_success);
    }

    /**
     * Cache counterpart of showRecycleEmptyDialogWithSize: it adds a CacheClearTask and tags the
     * shared cache dialog with its id.
     */
    final void showCacheCleanDialogWithSize() {

        CacheClearTask task = new CacheClearTask();
        int taskId = TaskManager.getInstance().addTask(task);

        if (cacheCleanDialog == null) {
            cacheCleanDialog = new ProgressDialog2(this, true);
            cacheCleanDialog.setTitle(getString(R.string.setting_clean_cache));
            cacheCleanDialog.setProgressListener(new CleanCacheConfirmListener(this));
        }
        cacheCleanDialog.setType(taskId);
        cacheCleanDialog.show();
    }

    /**
     * Applies the tab strip's styling: a 1 dp indicator line and 16 sp text, converted to pixels
     * with the stored display metrics.
     */
    private void resetTabStrip() {
        tabStrip.initTabStyle();
        tabStrip.initIndicatorStyle();
        tabStrip.setLineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                displayMetrics));

    }

    @Override
    protected final void onTransferServiceBound() {
        return;
    }

    /**
     * Dispatches every click registered in onCreate, initViews and the action-bar header.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tab_category:
                // Tab buttons are ignored in select mode unless paste mode is on. Tapping the tab
                // already shown resets it to its root; any other tab moves the pager. Nothing
                // happens while the target fragment has no view.
                if (!BrowseBaseFragment.isSelectMode || BrowseBaseFragment.isPasteMode) {
                    if (!categoryFragment.viewCreated) {
                        return;
                    }
                    // Category root: no category and the path "/".
                    if (NavigationMode.Category == currentTab) {
                        BrowseCategoryFragment.currentCategory = null;
                        BrowseCategoryFragment.currentPath = "/";
                        categoryFragment.refreshCurrentView();
                    } else {
                        viewPager.setCurrentItem(indexOfTab(NavigationMode.Category));

                    }
                }
                break;
            case R.id.tab_dir:
                if (!BrowseBaseFragment.isSelectMode || BrowseBaseFragment.isPasteMode) {
                    if (!dirFragment.viewCreated) {
                        return;
                    }
                    if (NavigationMode.Dir == currentTab) {
                        // The directory tab's root is the phone label.
                        BrowseDirFragment.currentPath = AppConstants.myPhoneLabel2;
                        dirFragment.refreshCurrentView();
                    } else {
                        viewPager.setCurrentItem(indexOfTab(NavigationMode.Dir));

                    }
                }
                break;
            case R.id.tab_cloud:
                if (!BrowseBaseFragment.isSelectMode || BrowseBaseFragment.isPasteMode) {
                    if (!cloudFragment.viewCreated) {
                        return;
                    }

                    if (NavigationMode.Cloud == currentTab) {
                        BrowseCloudFragment.currentPath = "/";
                        cloudFragment.refreshCurrentView();
                    } else {
                        viewPager.setCurrentItem(indexOfTab(NavigationMode.Cloud));
                    }
                }
                break;
            // Both the side-menu account entry and the header avatar open the login screen when
            // logged out and the account screen otherwise.
            case R.id.user_btn:
            case R.id.user_head_btn:
                if (!UserHelper.isLoggedIn()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AccountActivity.class);
                    startActivity(intent);
                }

                break;
            // Back and edit do the same thing per tab: cancel the category edit, leave directory
            // select mode, or go up one cloud folder.
            case R.id.back_btn:
                if (NavigationMode.Category == currentTab) {
                    categoryFragment.cancelEdit();
                } else if (NavigationMode.Dir == currentTab) {
                    dirFragment.exitSelectMode();
                } else if (NavigationMode.Cloud == currentTab) {
                    cloudFragment.navigateUp();
                }

                break;
            case R.id.edit_btn:
                if (NavigationMode.Category == currentTab) {
                    categoryFragment.cancelEdit();
                } else if (NavigationMode.Dir == currentTab) {
                    dirFragment.exitSelectMode();
                } else if (NavigationMode.Cloud == currentTab) {
                    cloudFragment.navigateUp();
                }

                break;
            case R.id.sliding_menu_update_layout:
                UpdateHelper.checkUpdateManually(this);
                break;
            case R.id.sliding_menu_show_hidden_layout:

                // The new value is stored in the preference and copied into the shared fragment
                // flag; no list is refreshed here.
                showHiddenFiles = !showHiddenFiles;
                CommonConfigPrefs.getInstance().putBoolean(
                        "need_to_show_hidden_files", showHiddenFiles);
                hiddenFilesBtn.setImageResource(showHiddenFiles ? R.drawable.blue_selected
                        : R.drawable.blue_unselected);
                // Fragments read this static flag, so the new setting applies to all three tabs.
                BrowseBaseFragment.showHiddenFiles = showHiddenFiles;

                break;
            case R.id.sliding_menu_clean_cache_layout:
                // Empty size text means nothing to clean (see setSizeText). Otherwise a confirm
                // dialog opens, and CleanDialogListener handles the answer.
                String sizeStr = cacheSizeText.getText().toString();
                if (TextUtils.isEmpty(sizeStr)) {
                    AndroidUtils.showToast(this, R.string.setting_tip_no_cache_clean);
                } else {

                    ConfirmDialog dialog = new ConfirmDialog(this, new CleanDialogListener(this));
                    dialog.setTitle(getString(R.string.setting_clean_cache))
                            .setMessage(getString(R.string.setting_confirm_clean_cache))
                            .setOkText(getString(R.string.del))
                            .show();

                }
                break;
            case R.id.sliding_menu_empty_recycle_bin_layout:

                // Checks for recycle data directly rather than reading the size text; confirming
                // goes to RecycleDialogListener.
                if (!RecycleHelper.hasRecycleData()) {
                    AndroidUtils.showToast(this, R.string.recycle_already_empty);
                } else {

                    ConfirmDialog dialog = new ConfirmDialog(this, new RecycleDialogListener(this));
                    dialog.setTitle(getString(R.string.recycle_empty_title))
                            .setMessage(getString(R.string.recycle_is_empty))
                            .setOkText(getString(R.string.empty))
                            .show();

                }
                break;
            case R.id.sliding_menu_feedback_layout:
                Intent fbIntent = new Intent(MainActivity.this, SettingActivity$FeedbackActivity.class);
                startActivity(fbIntent);

                break;
            case R.id.sliding_menu_exit_layout:
                confirmExit();
                break;
            case R.id.sliding_menu_search_layout:
                Intent sIntent = new Intent(this, SearchActivity.class);
                startActivityForResult(sIntent, 0);
                break;
            case R.id.sliding_menu_shortcut_layout:
                // HomeActivity receives this fixed value under the same extra key that
                // parseShortcutIntent reads.
                String shortcutPkg = "shortcutPackage";
                Intent shIntent = new Intent(this, HomeActivity.class);
                shIntent.putExtra("key_shortcut", shortcutPkg);
                startActivity(shIntent);
                break;
            case R.id.sliding_menu_more_setting_layout:
                MenuActions.openSettings(this);
                break;
        }
    }

    /**
     * Sets up the selection manager before anything else. The intent is parsed into the static
     * target before the layout exists. Then the views, the side menu, the file helpers, the
     * storage volumes and the pager are built, and only then is applyPendingPath run; if a
     * fragment has no view yet, its retry path takes over.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener instance is also kept in uiHelper, which getUiHelper returns.
        transferController = new SelectionManager();
        transferController.setListener(uiHelper = new SelectionListenerImpl(this));
        parseShortcutIntent(getIntent());
        // Shortcut parsing must come first, because it writes the extras this call reads.
        parseTabAndPath(getIntent());
        setContentView(R.layout.home);

        disablePermanentMenuKey();
        
        displayMetrics = getResources().getDisplayMetrics();

        titleBar = (LinearLayout)findViewById(R.id.title);
        tabCategoryBtn = (Button)findViewById(R.id.tab_category);
        tabCategoryBtn.setOnClickListener(this);
        tabDirBtn = (Button)findViewById(R.id.tab_dir);
        tabDirBtn.setOnClickListener(this);
        tabCloudBtn = (Button)findViewById(R.id.tab_cloud);
        tabCloudBtn.setOnClickListener(this);

        topBarLayout = (RelativeLayout)findViewById(R.id.topbar_layout);
        topBarTitle = (TextView)findViewById(R.id.top_bar_title);
        verLine = (ImageView)findViewById(R.id.ver_line);
        verticalLine = (ImageView)findViewById(R.id.vertical_line);
        backBtn = (ImageView)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        editBtn = (TextView)findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(this);
        
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        // The menu panel: its entries are handled in onClick, and the three views below show the
        // hidden-files state and the cache and recycle sizes.
        hiddenFilesBtn = (ImageButton)findViewById(R.id.sliding_menu_show_hidden_btn);
        cacheSizeText = (TextView)findViewById(R.id.sliding_menu_cache_size_text);
        recycleSizeText = (TextView)findViewById(R.id.sliding_menu_recycle_size_text);
        findViewById(R.id.user_btn).setOnClickListener(this);
        findViewById(R.id.sliding_menu_update_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_show_hidden_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_clean_cache_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_empty_recycle_bin_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_feedback_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_exit_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_search_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_shortcut_layout).setOnClickListener(this);
        findViewById(R.id.sliding_menu_more_setting_layout).setOnClickListener(this);

        primaryHelper = new FileCopyHelper();
        secondaryHelper = new FileDeleteHelper();
        tertiaryHelper = new FileRenameHelper();
     
        // Must be filled before applyPendingPath, since resetDirDefaultPath decides the directory
        // root from this list.
        BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        
        categoryFragment = new BrowseCategoryFragment();

        fragments = new ArrayList<Fragment>();
        fragments.add(categoryFragment);
        dirFragment = new BrowseDirFragment();
        fragments.add(dirFragment);
        cloudFragment = new BrowseCloudFragment();
        fragments.add(cloudFragment);
        viewPager.setAdapter(new MainActivity$HomeFragmentPagerAdapter(this, fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        resetTabStrip();
        
        // open the tab and path requested by the intent
        applyPendingPath();

        // deferred start-up tasks
        handler.postDelayed(new BackgroundStartTask(this), 100);
        handler.postDelayed(new UpdateCheckTask(this), 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.search, menu);
        optionsMenu = menu;
        return true;
    }

    /**
     * Unbinds the transfer service before the base teardown and drops the TaskManager listener
     * registered under TAG.
     */
    @Override
    public void onDestroy() {
        unbindTransferService();
        super.onDestroy();

        TaskManager.getInstance().unregisterListener(TAG);

    }

    /**
     * Forces the framework's per-configuration menu-key flag to false through reflection, so the
     * action bar acts as if there is no hardware menu key and shows its overflow. If the field is
     * missing or inaccessible, the exception is printed and the flag is left as it was.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is always consumed, whatever the two flags hold.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (!menuKeyHandled && menuKeyArmed) {

            }
            return true;
        }

        // In intent-category mode, Back exits (after confirmation if tasks are running) unless the
        // category path is under the sd card or is an archive.
        if (KeyEvent.KEYCODE_BACK == keyCode && openedFromIntentCategory
                && !BrowseCategoryFragment.isSdCardSubPath(BrowseCategoryFragment.currentPath)
                && !ArchiveUtils.isZipFile(BrowseCategoryFragment.currentPath)) {
            confirmExit();
            return true;
        }
        // Back and Search go to the current tab's fragment, whose return value decides whether the
        // key is consumed. With no matching fragment, the base class handles them.
        if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) {
            if (currentTab == NavigationMode.Category && categoryFragment != null) {
                return categoryFragment.handleBackPress(keyCode);
            } else if (currentTab == NavigationMode.Dir && dirFragment != null) {
                return dirFragment.handleBackPress(keyCode);
            } else if (currentTab == NavigationMode.Cloud && cloudFragment != null) {
                return cloudFragment.handleBackPress(keyCode);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses and applies the new intent at once, then flags onResume so it does not apply the same
     * target again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        this.restartedFromNewIntent = true;
        parseShortcutIntent(intent);
        parseTabAndPath(intent);
        applyPendingPath();
    }

    /**
     * Handles the action-bar menu items and the home button, and returns true for every item,
     * including ids not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_tools_clean) {
            CategoryGuideAdapter.cleanDone = true;
            Intent intent = new Intent(this, FileCleanActivity.class);
            startActivity(intent);
            // The day the clean screen was last opened is stored under "clean_last_date".
            CommonConfigPrefs.getInstance()
                    .putString("clean_last_date", AppUtils.getTodayDate());
        } else if (id == R.id.action_tools_trans) {
            FeichuanLauncher.openFeichuan(this);
        } else if (id == R.id.action_tools_http) {
            Intent intent = new Intent(this, AFSActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_tools_more) {
            openExTools();

        } else if (id == R.id.action_setting_account) {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_setting_about) {
            new AboutDialog(this).show();
        } else if (id == R.id.action_setting_fb) {
            startActivity(new Intent(this, SettingActivity$FeedbackActivity.class));

        } else if (id == android.R.id.home) {
            if (!UserHelper.isLoggedIn()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
            }
        }
        // Reports every item as handled, so the base class never sees one.
        return true;
    }

    /**
     * The parameter holds the new scroll state. Any change, such as the start of a drag, ends an
     * active selection before the page moves.
     */
    @Override
    public void onPageScrollStateChanged(int position) {
        Log.i("viewpager", "onPageScrollStateChanged " + position);
        if (transferController.isSelectionActive()) {
            transferController.endSelection();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i("viewpager", "onPageScrolled " + position);

    }

    /**
     * Keeps the action bar and currentTab in step with the pager.
     */
    @Override
    public void onPageSelected(int fragmentIndex) {
        // The action-bar selection is only set when that many tabs exist; with fewer tabs the bar
        // is left alone.
        if (getSupportActionBar().getTabCount() > fragmentIndex) {
            getSupportActionBar().setSelectedNavigationItem(fragmentIndex);
        }

        // Each index from 0 to 2 goes through tabFromIndex to switchTab; any other index is
        // ignored.
        if (resumed) {
            switch (fragmentIndex) {
                case 0:
                    switchTab(tabFromIndex(fragmentIndex));
                    break;
                case 1:
                    switchTab(tabFromIndex(fragmentIndex));
                    break;
                case 2:
                    switchTab(tabFromIndex(fragmentIndex));
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The message forwarder registered in onResume under TAG is removed on pause as well as
        // on destroy.
        TaskManager.getInstance().unregisterListener(TAG);
    }

    /**
     * Relaunches instead of restoring: the old instance finishes and a new one starts with the
     * saved tab index as an extra. That index is -1 when no tab was set.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onSaveInstanceState always writes this marker as true, so any bundle saved by this class
        // triggers the relaunch.
        if (savedInstanceState.getBoolean(KEY_SAVED_STATE)) {
            this.finish();
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.putExtra(KEY_FRAGMENT_INDEX, savedInstanceState.getInt(KEY_FRAGMENT_INDEX));
            startActivity(intent);
        }
    }

    /**
     * Runs on every return to the foreground: it refreshes the account header, starts forwarding
     * task messages, applies any pending target, updates the menu panel and checks for a stored
     * crash log.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // From now on, page selections reach switchTab.
        resumed = true;

        if (!UserHelper.isLoggedIn()) {
            updateActionBarUser(null, false);
        } else {
            UserInfo userInfo = UserHelper.loadUserInfo();
            updateActionBarUser(userInfo, false);

            UserHelper.fetchUserInfo(new MainUserInfoCallback(this));
        }

        TaskManager.getInstance().registerListener(new MessageForwarder(this));

        // After onNewIntent the target is already applied, so this call is skipped once.
        if (!restartedFromNewIntent) {
            applyPendingPath();
        }
        restartedFromNewIntent = false;

        // The menu panel shows the current hidden-files setting and recounts both sizes.
        refreshHiddenFilesState();

        final String crashLogPath = CommonConfigPrefs.getInstance().getString(
                "CRASH_LOG_PATH");

        // While the preference "CRASH_LOG_PATH" is non-empty, each resume opens the feedback
        // screen with that path as an extra.
        if (!TextUtils.isEmpty(crashLogPath)) {
            Intent intent = new Intent(this, SettingActivity$FeedbackActivity.class);
            intent.putExtra("CRASH_LOG_PATH", crashLogPath);
            startActivity(intent);
        }

    }

    /**
     * Saves the relaunch marker and the current tab index for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_SAVED_STATE, true);
        // indexOfTab gives -1 when currentTab is null.
        outState.putInt(KEY_FRAGMENT_INDEX, indexOfTab(currentTab));

        // Also stores the exit state that parseTabAndPath falls back to when an intent names no
        // target.
        AppUtils.saveLastExitState();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Moves the pager to the tab's position; taps that come before the adapter is set are ignored.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Returns the same list the pager adapter holds, so changes to it change the pages.
     */
    public final ArrayList<Fragment> getFragments() {
        return fragments;
    }

    public final SelectionManager getTransferController() {
        return transferController;
    }

    public final SelectionListenerImpl getUiHelper() {
        return uiHelper;
    }

}
