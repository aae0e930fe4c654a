/*
 * Shows the current folder as a row of clickable breadcrumb TextViews in a horizontal scroll view,
 * and swaps that row for a search box when the search button is pressed. A query takes one of two
 * routes, chosen by MainActivity.currentTab. On the Category tab, the current category's file
 * items are filtered by name in memory. On the Dir tab, the SearchCacheHelper index, which
 * scanDirectory and indexPath fill on a background ScanRunnable thread, is queried through
 * loadDirectory. Every result is posted to handler as a message whose object maps the query to a
 * list of absolute paths. lastPath and lastScanTime decide when a new scan is started.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.database.SearchCacheHelper;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QPathLayout extends android.widget.LinearLayout implements View.OnClickListener,
        android.widget.TextView.OnEditorActionListener
{

    private Context context;
    LinearLayout boxLayout;
    private android.widget.LinearLayout searchLayout;
    private EditText searchEdit;
    private ImageButton searchButton;
    ProgressBar searchProgress;
    HorizontalScrollView scrollView;
    /**
     * The what value of every result message. Its obj is always a Map with one entry: the query as
     * key and a list of absolute path strings as value.
     */
    private final int resultMessageId = 1001;
    Handler handler;
    /**
     * Pixel cap for each breadcrumb's width, set at the end of the constructor.
     */
    private int maxItemWidth;
    /**
     * Built by appending each segment plus File.separator, so it ends with a separator. For
     * example, adding "sdcard" then "DCIM" gives "sdcard/DCIM/".
     */
    String currentPath;
    /**
     * Compared with the converted currentPath to decide whether a new scan is needed. It is
     * cleared to "" when a running scan is interrupted or the index is reset.
     */
    String lastPath;
    /**
     * The text that onEditorAction filters on. refresh also sets it to the current keyword.
     */
    String searchText;
    Thread scanThread;
    SearchCacheHelper fileIndex;
    private final long rescanIntervalMillis = 0x493e0L;
    /**
     * The last query filterByQuery acted on. A repeat of it, ignoring case, is skipped.
     */
    private String keyword;
    SearchState searchState;
    ScanState scanState;
    long lastScanTime;
    PathListener searchCallback;

    public QPathLayout(Context context)
    {
        this(context, null);
    }

    public QPathLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maxItemWidth = 0;
        // Starting with lastScanTime at -1 makes the elapsed-time check in enterSearchMode and
        // refresh pass, so the first Dir-tab search always scans.
        searchState = SearchState.NoSearch;
        scanState = ScanState.NoScan;
        lastScanTime = -1L;
        handler = new PathLayoutHandler(this);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.qpath_layout, this, true);
        boxLayout = (LinearLayout)findViewById(R.id.qpath_box_layout);
        searchLayout = (android.widget.LinearLayout)findViewById(R.id.qpath_search_layout);
        searchEdit = (EditText)findViewById(R.id.qpath_search_edit);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchButton = (ImageButton)findViewById(R.id.qpath_search_btn);
        searchButton.setOnClickListener(this);
        searchProgress = (ProgressBar)findViewById(R.id.qpath_search_progressbar);
        scrollView = (HorizontalScrollView)findViewById(R.id.qpath_hscroll_view);
        // Turn off over-scrolling through reflection where the platform offers it
        Class clz = HorizontalScrollView.class;
        try
        {
            Method method = clz.getMethod("setOverScrollMode", new Class[] {
                    Integer.TYPE
            });
            method.setAccessible(true);
            try
            {
                // Value 2 is View.OVER_SCROLL_NEVER. Where the method does not exist, the
                // NoSuchMethodException is only logged and construction continues.
                method.invoke(scrollView, new Object[] {
                        Integer.valueOf(2)
                });
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        fileIndex = SearchCacheHelper.getInstance();
        // Three quarters of what is left after subtracting 48 and 16 dp from the display info's
        // position value. For example, 720 with 16 dp = 32 px gives (720 - 48 - 32) * 3 / 4 = 480.
        maxItemWidth = (AndroidUtils.getDisplayInfo().position - 48 - AndroidUtils.dpToPx(16F)) * 3 / 4;
    }

    /**
     * Empty names and negative ids add nothing. The id is stored as the view id of the new
     * TextView, and each added segment is also appended to currentPath, so the view row and the
     * string grow together.
     */
    private void addPathItem(String fileName, int idPos)
    {
        if (!TextUtils.isEmpty(fileName) && idPos >= 0)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView textView = (TextView) inflater.inflate(R.layout.qpath_item, null)
                    .findViewById(R.id.qpath_item);
            textView.setMaxWidth(maxItemWidth);
            textView.setText(fileName);
            textView.setId(idPos);
            textView.setOnClickListener(new PathClickListener(this));
            boxLayout.addView(textView);
            currentPath = (new StringBuilder(String.valueOf(currentPath))).append(fileName)
                    .append(File.separator).toString();
        }
    }

    /**
     * The id is the segment count of currentPath. For "sdcard/DCIM/", split on the separator,
     * trailing empties are dropped and the count is 2, so the new item gets id 2. For an empty
     * path, "".split returns one empty element, so the first pushed item gets id 1.
     */
    private void pushPath(String fileName)
    {
        if (!TextUtils.isEmpty(fileName))
        {
            if (currentPath == null)
                currentPath = "";
            int idPos = currentPath.split(File.separator).length;
            addPathItem(fileName, idPos);
            scrollToEnd();
        }
    }

    /**
     * Uses the same message shape as a real result, with an empty list under the query.
     */
    private void sendEmptyResult(String query)
    {
        Map map = new HashMap();
        map.put(query, new ArrayList());
        handler.obtainMessage(resultMessageId, map).sendToTarget();
    }

    /**
     * Does a case-insensitive substring match on file names in BrowseCategoryFragment's current
     * category. For example, "IMG" becomes "img" and matches "IMG_01.jpg". The items are copied
     * into a new list before iterating, and a missing category, map or item list still posts an
     * empty result.
     */
    private void filterCategory(String query)
    {
        query = query.toLowerCase();
        FileCategory2 currentType = BrowseCategoryFragment.currentCategory;
        if (currentType == null || BrowseCategoryFragment.categoryInfoMap == null)
            sendEmptyResult(query);
        else
        {
            FileCategory fileCategory = BrowseCategoryFragment.categoryInfoMap
                    .get(currentType);
            if (fileCategory == null || fileCategory.getFileItems() == null)
                sendEmptyResult(query);
            else
            {
                ArrayList tempList = new ArrayList(fileCategory.getFileItems());
                ArrayList targetList = new ArrayList();
                for (Iterator iter = tempList.iterator(); iter.hasNext(); )
                {
                    FileItem item = (FileItem) iter.next();
                    String itemName = item.getFile().getName().toLowerCase();
                    if (itemName.indexOf(query) >= 0)
                        targetList.add(item.getFile().getAbsolutePath());
                }

                Map map = new HashMap();
                map.put(query, targetList);
                handler.obtainMessage(resultMessageId, map).sendToTarget();
            }
        }
    }

    /**
     * Queries the index only when a path is shown and a scan thread exists and has finished.
     * Before the first scan or while one runs, nothing is posted.
     */
    private void searchIfIdle(String query)
    {
        if (!TextUtils.isEmpty(currentPath) && scanThread != null && !scanThread.isAlive())
            loadDirectory(query);
    }

    /**
     * Empty text always posts an empty result and becomes the keyword. Other text is acted on only
     * when it differs, ignoring case, from keyword, which is why refresh alters keyword first. The
     * Category tab filters in memory. The Dir tab queries the index only once the scan thread has
     * finished. Any other tab posts nothing.
     */
    final void filterByQuery(String queryText)
    {
        if (TextUtils.isEmpty(queryText))
        {
            keyword = queryText;
            sendEmptyResult(queryText);
        } else
        if (!queryText.equalsIgnoreCase(keyword))
        {
            keyword = queryText;
            if (MainActivity.currentTab == NavigationMode.Category)
            {
                String newText = queryText.toLowerCase();
                FileCategory2 currentType = BrowseCategoryFragment.currentCategory;
                if (currentType == null || BrowseCategoryFragment.categoryInfoMap == null)
                    sendEmptyResult(newText);
                else
                {
                    FileCategory fileCategory = BrowseCategoryFragment.categoryInfoMap
                            .get(currentType);
                    if (fileCategory == null || fileCategory.getFileItems() == null)
                        sendEmptyResult(newText);
                    else
                    {
                        ArrayList tempList = new ArrayList(fileCategory.getFileItems());
                        ArrayList targetList = new ArrayList();
                        for (Iterator iter = tempList.iterator(); iter.hasNext(); )
                        {
                            FileItem item = (FileItem) iter.next();
                            String itemName = item.getFile().getName().toLowerCase();
                            if (itemName.indexOf(newText) >= 0)
                                targetList.add(item.getFile().getAbsolutePath());
                        }

                        Map paths = new HashMap();
                        paths.put(newText, targetList);
                        handler.obtainMessage(resultMessageId, paths).sendToTarget();
                    }
                }
            } else
            if (MainActivity.currentTab == NavigationMode.Dir)
            {
                if (!TextUtils.isEmpty(currentPath) && scanThread != null && !scanThread.isAlive())
                    loadDirectory(queryText);
            } else
            {
                NavigationMode mode = MainActivity.currentTab;
                NavigationMode cloud = NavigationMode.Cloud;
            }
        }
    }

    /**
     * Posts the index's matches for keyword. An empty keyword posts nothing. The search call
     * receives only the keyword and the two fixed numbers, no folder.
     */
    final void loadDirectory(String keyword)
    {
        if (!TextUtils.isEmpty(keyword))
        {
            SearchCacheHelper cacheHelper = fileIndex;
            String tmp = currentPath;
            FileUtils.fromPhoneDisplayPath(tmp);
            List paths = SearchCacheHelper.searchPaths(keyword, 0, 1000);
            Map pathsMap = new HashMap();
            pathsMap.put(keyword, paths);
            handler.obtainMessage(resultMessageId, pathsMap).sendToTarget();
        }
    }

    /**
     * Indexes every entry below path through indexPath, but not path itself. A missing, unreadable
     * or non-directory path adds nothing. The whole subtree is walked synchronously on the calling
     * thread, stopping once that thread is interrupted.
     */
    final void scanDirectory(String path)
    {
        File dir;
        if (!TextUtils.isEmpty(path) && !Thread.currentThread().isInterrupted())
        {
            dir = new File(path);
            if (dir.exists() && dir.canRead())
            {
                if (dir.isDirectory())
                {
                    String files[] = dir.list();
                    int fileCount = files == null ? 0 : files.length;
                    if (files != null && fileCount != 0)
                        for (int i = 0; i < fileCount; i++)
                        {
                            String fileName = files[i];
                            String fullPath = (new StringBuilder(String.valueOf(dir.getAbsolutePath())))
                                    .append(File.separator).append(fileName).toString();
                            indexPath(fullPath);
                        }

                }
            }
        }
    }

    /**
     * Adds the path to the index, then recurses depth-first into a directory's children. The
     * interrupt check runs for every entry, so interrupting the scan thread ends the walk at the
     * next file. Unreadable entries are skipped with their whole subtree, and a null from list()
     * counts as no children.
     */
    final void indexPath(String path)
    {
        if (!Thread.currentThread().isInterrupted())
        {
            File targetFile = new File(path);
            if (targetFile.canRead())
            {
                fileIndex.addPath(targetFile.getAbsolutePath());
                if (targetFile.isDirectory())
                {
                    String files[] = targetFile.list();
                    int fileCount = files == null ? 0 : files.length;
                    if (files != null && fileCount != 0)
                        for (int i = 0; i < fileCount; i++)
                        {
                            String fileName = files[i];
                            String fullPath = (new StringBuilder(String.valueOf(targetFile.getAbsolutePath())))
                                    .append(File.separator).append(fileName).toString();
                            indexPath(fullPath);
                        }

                }
            }
        }
    }

    private String getCurrentPath()
    {
        return currentPath;
    }

    /**
     * Hides the breadcrumbs and shows an empty, focused search box whose hint names the parent of
     * currentPath, then tells the callback which path is searched. On the Dir tab, a new scan
     * starts when the folder differs from lastPath or when at least 300000 ms have passed since
     * lastScanTime.
     */
    private void enterSearchMode()
    {
        searchState = SearchState.Searching;
        // Visibility 8 is View.GONE and 0 is View.VISIBLE, here and in the methods below.
        scrollView.setVisibility(8);
        searchEdit.setHint(context.getString(R.string.search_hint,
                new Object[] {
                    FileUtils.getParentName(currentPath)
                }));
        searchEdit.setText(null);
        searchEdit.requestFocus();
        searchLayout.setVisibility(0);
        searchButton.setBackgroundResource(R.drawable.qpath_search_exit);
        if (searchCallback != null)
            searchCallback.onPathSelected(currentPath);
        AndroidUtils.scheduleDelayedTask(context);
        if (MainActivity.currentTab == NavigationMode.Dir)
        {
            String nativePath = FileUtils.fromPhoneDisplayPath(currentPath);
            if (!nativePath.equals(lastPath) || System.currentTimeMillis() - lastScanTime >= 0x493e0L)
                startScan();
        }
    }

    private void scrollToEnd()
    {
        // Posted with a 30 ms delay rather than run at once, so items just added to boxLayout are
        // given time to be laid out before scrolling.
        handler.postDelayed(new ScrollToEndRunnable(this), 30L);
    }

    /**
     * Any earlier scan thread is interrupted before the field is replaced, so scanThread always
     * refers to the newest thread, which searchIfIdle and finishSearch check.
     */
    private void startScan()
    {
        if (scanThread != null && !scanThread.isInterrupted())
            scanThread.interrupt();
        scanThread = new Thread(new ScanRunnable(this));
        scanThread.start();
    }

    public final SearchState getSearchState()
    {
        return searchState;
    }

    public final void setSearchCallback(PathListener callback)
    {
        searchCallback = callback;
    }

    /**
     * Rebuilds all breadcrumbs from scratch, with each segment's index as its id. For example,
     * "sdcard/DCIM" gives ids 0 and 1 and currentPath "sdcard/DCIM/". With a leading separator,
     * "/sdcard" splits into "" and "sdcard": the empty segment is skipped, so "sdcard" gets id 1.
     */
    public final void setPath(String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            currentPath = "";
            boxLayout.removeAllViews();
            String list[] = path.split(File.separator);
            int listSize = list.length;
            for (int i = 0; i < listSize; i++)
                addPathItem(list[i], i);

            scrollToEnd();
        }
    }

    public final void setSearchButtonVisible(boolean flag)
    {
        searchButton.setVisibility(flag ? 0 : 8);
    }

    public final ScanState getScanState()
    {
        return scanState;
    }

    /**
     * Pause counts as searching, so a paused search is still reported as active.
     */
    public final boolean isSearching()
    {
        return searchState == SearchState.Searching || searchState == SearchState.Pause;
    }

    /**
     * Unlike finishSearch, this leaves any scan thread running and keeps the query. resumeSearch
     * restores the search box and the exit-styled button.
     */
    public final void pauseSearch()
    {
        searchState = SearchState.Pause;
        searchButton.setVisibility(8);
        searchLayout.setVisibility(8);
        scrollView.setVisibility(0);
        AndroidUtils.hideSoftInput(getWindowToken());
    }

    public final void resumeSearch()
    {
        searchState = SearchState.Searching;
        scrollView.setVisibility(8);
        searchButton.setBackgroundResource(R.drawable.qpath_search_exit);
        searchButton.setVisibility(0);
        searchLayout.setVisibility(0);
    }

    /**
     * Interrupting a live scan also clears lastPath and lastScanTime, so the next Dir-tab search
     * or refresh starts a fresh scan. A scan that has already finished keeps its markers.
     */
    public final void finishSearch()
    {
        if (scanThread != null && scanThread.isAlive())
        {
            scanThread.interrupt();
            lastPath = "";
            lastScanTime = -1L;
        }
        searchState = SearchState.Finish;
        searchLayout.setVisibility(8);
        scrollView.setVisibility(0);
        searchButton.setBackgroundResource(R.drawable.qpath_search);
        searchButton.setVisibility(0);
        AndroidUtils.hideSoftInput(getWindowToken());
    }

    /**
     * The search button exits through this method, so the callback's onReset fires. finishSearch
     * alone leaves the callback unnotified.
     */
    public final void stopSearch()
    {
        finishSearch();
        if (searchCallback != null)
            searchCallback.onReset();
    }

    /**
     * On the Dir tab, when the folder changed or the 300000 ms interval has passed, posts an empty
     * result for the current keyword and starts a scan instead of querying. Otherwise it reruns
     * the current keyword.
     */
    public final void refresh()
    {
        if (MainActivity.currentTab == NavigationMode.Dir)
        {
            String nativePath = FileUtils.fromPhoneDisplayPath(currentPath);
            if (!nativePath.equals(lastPath) || System.currentTimeMillis() - lastScanTime >= 0x493e0L)
            {
                searchText = keyword;
                sendEmptyResult(searchText);
                startScan();
                return;
            }
        }
        // Alter the stored keyword so the same query is not skipped as unchanged
        String oldKeyword = keyword;
        // For example, keyword "abc" becomes "_abc", which no longer matches "abc", so
        // filterByQuery proceeds.
        keyword = (new StringBuilder("_")).append(oldKeyword).toString();
        filterByQuery(oldKeyword);
    }

    /**
     * Clearing the scan markers as well as the index means the next Dir-tab search must rescan.
     */
    public final void resetFileIndex()
    {
        if (fileIndex == null)
            fileIndex = SearchCacheHelper.getInstance();
        SearchCacheHelper.clearAll();
        lastScanTime = -1L;
        lastPath = "";
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.qpath_search_btn:
            // Visible breadcrumbs mean search mode is off, so the button enters it. Otherwise it
            // exits and notifies the callback.
            if (scrollView.getVisibility() == 0)
                enterSearchMode();
            else
                stopSearch();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        // 3 is EditorInfo.IME_ACTION_SEARCH, and 0 is also what a hardware Enter key reports
        // (IME_NULL); both filter on searchText. Returning false lets the default editor handling
        // run as well.
        switch (actionId)
        {
            case 3:
                filterByQuery(searchText);
                break;
            case 0:
                filterByQuery(searchText);
                break;
        }
        return false;
    }
}
