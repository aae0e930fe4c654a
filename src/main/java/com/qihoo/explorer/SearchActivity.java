/*
 * Searches folders for files whose names contain a typed keyword and lists each match as it is
 * found. toggleSearch starts or stops a search. To start one it queues a SearchRunnable on a
 * single-thread executor, and the walk in onScanFile and scanDirectory posts each folder path and
 * each match to handler, so the list changes on the UI thread. The walk goes on only while
 * searching is true, so clearing that flag in toggleSearch or onDestroy stops it at its next
 * folder or file. Tapping a result opens it in a matching app, and a long press shows its property
 * dialog.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.callback.PathCallback;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.explorer.view.FilePropertyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 关键字搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {

    /**
     * These are the codes this class posts to handler; what each one does is decided in the
     * handler.
     */
    private static final int MSG_RESET = 0;
    private static final int MSG_SEARCH_STOPPED = 1;
    private static final int MSG_CLEAR_RESULTS = 2;
    private static final int MSG_ADD_RESULT = 3;
    private static final int MSG_EMPTY_KEYWORD = 4;
    private static final int MSG_SEARCH_DONE = 5;
    private static final int MSG_EMPTY_QUERY = 6;
    private static final int MSG_SCAN_PATH = 7;
    private static final int MSG_ERROR = 8;
    ListView resultList;
    FileListAdapter resultAdapter;
    AsyncImageLoader searchSession;
    LinearLayout statusLayout;
    LinearLayout emptyLayout;
    TextView pathText;
    ArrayList<StorageVolume> browseFiles;
    /**
     * Written on the UI thread and read by the search thread; it gates both the recursion and the
     * posting of results.
     */
    boolean searching = false;
    /**
     * Long-press positions index this list, so it must keep the same order as the rows shown.
     */
    List<File> matchedFiles = new ArrayList<File>();
    private ImageButton searchButton;
    private EditText keywordInput;
    private ImageView exitButton;
    private String keyword;
    private Thread searchThread;
    private ExecutorService searchExecutor;
    /**
     * Time of the last accepted toggle, used to ignore a second tap that comes within 200 ms.
     */
    private long lastClickTime = 0;
    //消息处理句柄
    public Handler handler = new SearchHandler(SearchActivity.this);
    public PathCallback resultCallback = new SearchPickListener(SearchActivity.this);

    /**
     * While a search runs, a tap stops it: the executor is shut down and replaced, so the next
     * search gets a fresh worker. Otherwise the trimmed keyword is checked and a new search is
     * queued. A keyword made only of blanks posts MSG_EMPTY_QUERY instead.
     */
    private void toggleSearch() {
        final long currentTime = System.currentTimeMillis();
        // Taps at 1000 and 1150 ms: the second one is ignored because 150 < 200.
        if (currentTime - lastClickTime < 200) return;
        lastClickTime = currentTime;
        if (searching) {
            showSearchButton();

            if (searchThread != null) {
                searchThread.interrupt();
                searchExecutor.shutdownNow();
                searchExecutor = Executors.newFixedThreadPool(1);
                searching = false;
                handler.sendEmptyMessage(MSG_SEARCH_STOPPED);
                return;
            }
        } else {
            // 点击搜索之后，将搜索按钮样式改为"停止搜索"
            showStopButton();
        }
        hideKeyboard();
        keyword = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            handler.sendEmptyMessage(MSG_EMPTY_QUERY);
            return;
        }

        if (matchedFiles != null) {
            matchedFiles.clear();
            handler.sendEmptyMessage(MSG_CLEAR_RESULTS);
        }
        // 在搜索时,隐藏"搜索不到相关文件"界面
        emptyLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        // every time a new search task created whenever user perform a search
        searchThread = new Thread(new SearchRunnable(this));
        // The Thread object serves only as a Runnable. The executor calls its run() on its own
        // worker, so stopping relies on shutdownNow and on the searching flag.
        searchExecutor.execute(searchThread);
    }

    /**
     * Does nothing for a null context or URI. The MIME type comes from the extension of the URI
     * string, and when no app can open the file a toast is shown.
     */
    private static void openFileWithSystem(Context context, Uri fileUri) {
        if (fileUri == null || context == null) {
            return;
        }
        // Intent.FLAG_ACTIVITY_NEW_TASK，此样式将待打开的activity放入一个新的task
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // set the file URI and its MIME Type.
        intent.setDataAndType(fileUri, FileTypeResolver.getMimeType(FileUtils.extractExtension(fileUri.toString())));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidUtils.showToast(QihooApplication.getAppContext(), R.string.err_norelatedapp);
        }
    }

    // hide the soft keyboard
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
    }

    /**
     * Walks the tree depth-first. listFiles returns null for an unreadable folder, which is then
     * skipped. Each subfolder is announced with MSG_SCAN_PATH before it is entered, and it is
     * entered only while searching holds, so stopping cuts off the rest of the tree.
     */
    private void scanDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }

        for (final File file : children) {
            if (file.isDirectory()) {
                if (searching) {
                    Message msg = handler.obtainMessage(MSG_SCAN_PATH);
                    msg.obj = file.getAbsolutePath();
                    handler.sendMessage(msg);

                    scanDirectory(file);
                }
            } else {
                try {
                    final String path = file.getAbsolutePath();
                    // A path with "/." anywhere lies under a dot-named file or folder, such as
                    // /sdcard/.cache/a.jpg. Such files are matched only when hidden files are
                    // enabled, but dot folders are still walked.
                    if (path.contains("/.")) {
                        if (shouldShowHidden()) {
                            matchFile(file);
                        }
                    } else {
                        matchFile(file);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
    }

    private void matchFile(File file) {
        String fileName = file.getName();
        // Case-insensitive substring test: keyword "Pic" against "My_Picture.PNG" gives index 3 in
        // lower case, so it matches. A name that fails in lower case is tried again in upper case,
        // and both branches post the File the same way.
        if (fileName.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
            if (searching) {
                Message msg = handler.obtainMessage(MSG_ADD_RESULT);
                msg.obj = file;
                handler.sendMessage(msg);
            }
        } else if (fileName.toUpperCase().indexOf(keyword.toUpperCase()) >= 0) {
            if (searching) {
                Message msg = handler.obtainMessage(MSG_ADD_RESULT);
                msg.obj = file;
                handler.sendMessage(msg);
            }
        }
    }

    private void showResultList() {
        emptyLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    private static boolean shouldShowHidden() {
        return CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", false);
    }

    private void showStopButton() {
        searchButton.setBackgroundResource(R.drawable.stop_search_button);
    }

    final void showSearchButton() {
        searchButton.setBackgroundResource(R.drawable.search_button);
    }

    // scan the given root directory for files matching the keyword
    public final void onScanFile(File rootDir) {
        // An empty keyword posts MSG_EMPTY_KEYWORD, and no folder is read.
        if (keyword.equals("")) {
            handler.sendEmptyMessage(MSG_EMPTY_KEYWORD);
        } else {
            scanDirectory(rootDir);
        }
    }

    // 响应onClick事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_search:
                finish();
                break;
            case R.id.btn_search:
                toggleSearch();
                break;
            default:
                break;
        }
    }

    // 当身处搜索界面时，点击输入法键盘上的搜索按钮，响应输入关键字的搜索动作
    @Override
    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                toggleSearch();
                break;
            // Enter from an input method that reports no action also starts or stops a search.
            // Returning false leaves the key to its default handling.
            case EditorInfo.IME_ACTION_UNSPECIFIED:
                toggleSearch();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag holds the FileViewHolder whose URI gets opened.
        FileViewHolder holder = (FileViewHolder) view.getTag();
        openFileWithSystem(this, holder.fileUri);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FilePropertyDialog dlg = new FilePropertyDialog(SearchActivity.this, matchedFiles.get
                (position), resultCallback);
        dlg.show();
        return true;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.search_main);
        // The keyboard opens with the screen, so the keyword can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // With a single worker, at most one search runs, and a new one waits behind any walk still
        // running.
        searchExecutor = Executors.newFixedThreadPool(1);
        // The volumes come from BrowseCategoryFragment's static list and are read when the screen
        // is created.
        browseFiles = BrowseCategoryFragment.storageVolumes;
        searchSession = new AsyncImageLoader();
        searchSession.resumeAndEnsurePool();
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        statusLayout = (LinearLayout) findViewById(R.id.search_status);
        statusLayout.setVisibility(View.GONE);
        pathText = (TextView) findViewById(R.id.pathText);
        keywordInput = (EditText) findViewById(R.id.keyword);
        keywordInput.setOnEditorActionListener(this);

        exitButton = (ImageView) findViewById(R.id.exit_search);
        exitButton.setOnClickListener(this);
        searchButton = (ImageButton) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        resultList = (ListView) findViewById(R.id.file_list);

        resultAdapter = new FileListAdapter(this, this, resultList
        );
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        resultList.setOnItemLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag first makes a running walk stop at its next step, before the executor
        // is shut down.
        searching = false;
        searchExecutor.shutdownNow();
        // The search messages carry no token, so null is what clears the pending ones.
        handler.removeCallbacksAndMessages(null);
        searchSession.stop();
    }

}
