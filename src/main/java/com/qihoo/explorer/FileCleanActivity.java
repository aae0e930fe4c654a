/*
 * Hosts the two-page clean screen and runs a background recursive scan of external storage that
 * feeds both pages. onCreate builds the views, then the fragments, then the excluded-path set, and
 * posts a delayed start. The scan thread walks the tree, puts empty folders, cleanable APKs and
 * log files into the garbage fragment's groups, and queues big files for the big-file fragment,
 * signalling progress through uiHandler messages handled on the main thread. The thread and the UI
 * share currentDir, scanning and scanFinished. A tab change goes from a button click to the
 * ViewPager, then to the page listener, and back into switchTab.
 */
package com.qihoo.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.c.StoragePaths;
import com.qihoo.explorer.fragment.CleanBigFileFragment;
import com.qihoo.explorer.fragment.CleanGarbageFragment;
import com.qihoo.explorer.i.DialogHelper;
import com.qihoo.explorer.i.FileSizeFormatter;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.receiver.FileDeleteReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FileCleanActivity extends FragmentActivity implements View.OnClickListener {

    public CleanBigFileFragment bigFileFragment;
    

    /**
     * Set by the scan thread: scanning is true while a walk runs, and scanFinished becomes true
     * only when a walk completes without interruption; the fragments read scanFinished to decide
     * whether to show totals and allow deletion.
     */
    public boolean scanning;
    public boolean scanFinished;
    
    
    private ViewPager viewPager;

    private Button garbageButton;
    private Button bigFileButton;

    private ImageView garbageLine;
    private ImageView bigFileLine;
    
    

    
    /**
     * Last directory the scan thread entered, written on that thread and read by updateScanStatus
     * on the main thread; it stays empty until the first directory is listed, which keeps the
     * status text untouched.
     */
    private String currentDir;
    /**
     * Set only by switchTab; used to route status text to the visible fragment and to ignore
     * clicks on the tab already shown.
     */
    public CleanTab currentTab;

  
    public CleanGarbageFragment garbageFragment;
    
    /**
     * Main-thread handler through which every UI update from the scan thread passes; onDestroy
     * clears its queue.
     */
    Handler uiHandler = new ActivityHandler(this);
    /**
     * Reached through DelayedStartRunnable after the 100 ms delay posted in onCreate, and it calls
     * startScan.
     */
    Runnable startScanTask = new ScanUpdateRunnable(this);

    // log标识
    public final String logTag = "FileCleanActivity";
    
    /**
     * Message codes for ActivityHandler; msgReset and msgScanDone take the same branch.
     */
    public final int msgDirChanged = 1;
    public final int msgReset = 2;
    public final int msgFileFound = 3;
    public final int msgScanDone = 4;


    // 扫描线程
    public Thread scanThread;  

        
    // 不进行扫描的目录
    private HashSet<String> excludedPaths = new HashSet<String>();
    

    /**
     * Runs on the main thread and turns scan-thread messages into UI work: a directory change
     * updates the status line, a reset or done message refreshes both fragments, and a found file
     * refreshes the big-file list.
     */
    public class ActivityHandler extends Handler {
        private FileCleanActivity activity;

        public ActivityHandler(FileCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {          
            switch (msg.what) {
                //进入哪个目录
                case msgDirChanged:
                    updateScanStatus();
                    break;
                //扫描完成
                case msgReset:
                case msgScanDone:
                    refreshResults();
                    break;

                case msgFileFound:
                    activity.bigFileFragment.refreshList();
                    break;

            }
        }
    }
    


    /**
     * Body of scanThread. It clears the previous big-file results, walks the external storage root
     * depth-first, and only when not interrupted marks the scan finished and asks the handler to
     * refresh; an interrupted walk leaves scanFinished false, so the fragments keep treating the
     * scan as unfinished.
     */
    class ScanThreadRunnable implements Runnable {
        private FileCleanActivity activity;
        public ScanThreadRunnable(FileCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.scanning = true;
            activity.scanFinished = false;

            //清空并释放内存
            activity.bigFileFragment.items.clear();

            // 扫描目录
            File externalDir = Environment.getExternalStorageDirectory();

            // 开始递归扫描直到要求中断
            if (externalDir != null) {
                activity.scanDirectory(externalDir);
            }

            if (!Thread.currentThread().isInterrupted()) {
                activity.scanning = false;
                activity.scanFinished = true;
                uiHandler.obtainMessage(msgReset).sendToTarget();
            }

        }
    }
    
    /**
     * Recursive depth-first walk. Each call checks the interrupt flag first, so after an interrupt
     * every further nested call returns at once. Missing directories and excluded ones, matched on
     * the lower-cased absolute path, are skipped together with their whole subtree.
     */
    private void scanDirectory(File dirFile) {
        if (Thread.currentThread().isInterrupted()) {
            this.scanning = false;
            return;
        }

        if (!dirFile.exists() || this.excludedPaths.contains(dirFile.getAbsolutePath().toLowerCase())) {
            return;
        }

        CleanGarbageFragment cgf;
        String[] children = dirFile.list();
        // list() gives null when the path is not a readable directory, and then nothing is
        // recorded.
        if (children != null) {
            this.currentDir = dirFile.getAbsolutePath();
            // Publishes the path for the status line; the handler reads currentDir later on the
            // main thread.
            uiHandler.obtainMessage(msgDirChanged).sendToTarget();

            //找到空文件夹
            cgf = garbageFragment;
            // An empty folder is recorded with size 0, and having no children it needs no loop.
            if (CleanGarbageFragment.isEmptyDir(dirFile)) {                
                cgf.adapter.getEmptyDirGroup().addFile(dirFile.getAbsolutePath(), 0L);

            } else {
                for (int i = 0, len = children.length; i < len; i++) {
                    String childPath = new StringBuilder(dirFile.getAbsolutePath())
                            .append(File.separator).append(children[i]).toString();
                    // Example: a 250-character directory path plus a separator and a 10-character
                    // name gives 261, so that entry, file or folder, is skipped.
                    if (childPath.length() > 255) { // 超过系统定义路径的文件忽略
                        continue;
                    }
                    File child = new File(childPath);
                    // The entry may have vanished between list() and this check.
                    if (!child.exists()) {  // 如果文件不存在了，跳过
                        continue;
                    }

                    if (child.isDirectory()) {
                    	// 递归扫描，找到所有文件
                        scanDirectory(child);

                    } else {
                        String fileName = child.getName().toLowerCase();

                        String fileExt = FileSizeFormatter.getExtension(fileName);
                        long fileSize = child.length();

                        //找到超大文件
                        if (bigFileFragment.isBigEnough(fileSize)) {
                            // isBigEnough includes files of exactly minSize. The add is posted to
                            // the main thread before msgFileFound is sent; both are queued in that
                            // order, so the list already holds the item when refreshList runs.
                            final FileItem item = new FileItem(childPath, fileSize);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bigFileFragment.items.add(item);
                                }
                            });
                            uiHandler.sendEmptyMessage(msgFileFound);
                        }

                        //找到垃圾文件
                        cgf = garbageFragment;
                        // Each file counts as at most one garbage kind: APK extensions are checked
                        // first, only non-APK files are tested as logs, and an APK is added only
                        // when DialogHelper reports it cleanable; the same file may also have been
                        // listed as a big file above.
                        if (CleanGarbageFragment.isApkFile(fileExt)) {//APK类垃圾
                            if (DialogHelper.isCleanableApk(childPath)) {
                                cgf.adapter.getApkGroup().addFile(childPath, child.length());
                            }
                        } else {
                            cgf = garbageFragment;//LOG类垃圾
                            if (CleanGarbageFragment.isLogFile(fileName, fileExt)) {
                                cgf.adapter.getLogGroup().addFile(childPath, child.length());
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Convert tab to ViewPager index.
     */
    private static int toTabIndex(CleanTab tab) {
        // These indices must match the fragment order in initFragments and the cases in
        // MyOnPageChangeListener; any other tab gives -1.
        if (CleanTab.CLEAN_BIG_FILE == tab) {
            return 1;
        }

        if (CleanTab.CLEAN_GARBAGE == tab) {
            return 0;
        }

        return -1;
    }

    //开始扫描
    class ScanUpdateRunnable implements Runnable {
        FileCleanActivity activity;

        public ScanUpdateRunnable(FileCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.startScan();
        }
    }

    /**
     * Each call starts a new thread and overwrites scanThread, so onDestroy interrupts only the
     * latest one.
     */
    public final void startScan() {
        this.scanThread = new Thread(new ScanThreadRunnable(this));
        this.scanThread.start();
    }


    @Override
    public void onDestroy() {
        // Queued messages and runnables, including the delayed start and pending item adds, are
        // dropped first so none of them reach the fragments afterwards; the scan thread is then
        // interrupted and stops descending at its next scanDirectory call. If this runs within the
        // first 100 ms, no scan has started and scanThread is null.
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.scanThread != null) {
            this.scanThread.interrupt();
        }
        super.onDestroy();
    }

    private void addExcludedPaths() {
        // Stored lower-cased because scanDirectory lower-cases each absolute path before the
        // lookup.
        this.excludedPaths.add(StoragePaths.internalRoot.toLowerCase());
        // The whole path, externalRoot included, is lowercased so it matches the lowercased lookup.
        this.excludedPaths.add((StoragePaths.externalRoot + "360").toLowerCase());
        this.excludedPaths.add((StoragePaths.externalRoot + ".360MobileSafeStrongbox").toLowerCase());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_clean);
                
        // initViews must run before initFragments, because initFragments configures the ViewPager
        // and switchTab recolors the tab buttons and lines found here.
        initViews();
        
        initFragments();
        
        // Exclusions are filled before the scan is scheduled, so the first scanDirectory call
        // already sees them.
        this.addExcludedPaths();

        // Start scanning 100ms later from now.
        this.uiHandler.postDelayed(new DelayedStartRunnable(this), 100);
    }

    /**
     * Posted from onCreate, so it runs on the main thread only after onCreate has returned, and
     * hands off to startScanTask.
     */
    static class DelayedStartRunnable implements Runnable {

        private FileCleanActivity activity;

        public DelayedStartRunnable(FileCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.startScanTask.run();
        }
    }

    /* 用于初始化布局 */
    private void initViews() {
        ImageButton leftBtn = (ImageButton)findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        
        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(R.string.file_clean_activity_title);

        
        this.bigFileLine = (ImageView) findViewById(R.id.clean_big_file_line);
        this.bigFileButton = (Button) findViewById(R.id.clean_big_file);
        this.bigFileButton.setOnClickListener(this);

        this.garbageLine = (ImageView) findViewById(R.id.clean_garbage_line);
        this.garbageButton = (Button) findViewById(R.id.clean_garbage);
        this.garbageButton.setOnClickListener(this);


        this.viewPager = (ViewPager) findViewById(R.id.clean_viewpager);
    }
    
    /*用于关联Fragment和ViewPager*/
    private void initFragments() {
        this.bigFileFragment = new CleanBigFileFragment();
        this.garbageFragment = new CleanGarbageFragment();
        
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        //此处需要依次存入，与主屏显示对应，不能用add(0,frag)倒序存
        fragments.add(garbageFragment);
        fragments.add(bigFileFragment);

        // The adapter order fixes page 0 as garbage and page 1 as big files.
        this.viewPager.setAdapter(new CleanFragmentPagerAdapter(this, fragments));
        this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener(this));

        // Keeps one page on each side alive; with two pages both fragments keep their views, so
        // the scan can update either one.
        this.viewPager.setOffscreenPageLimit(1);


        // Sets the garbage tab's highlight and currentTab; currentDir is still empty here, so
        // updateScanStatus writes nothing yet.
        switchTab(CleanTab.CLEAN_GARBAGE);
    }
    
    /**
     * Writes the directory only to the visible tab's status text, and only while a scan is running
     * and some directory has been entered.
     */
    final void updateScanStatus () {
        if (!TextUtils.isEmpty(currentDir) && !scanFinished) {
            String str = getString(R.string.scanning_dir, currentDir);
            if (this.currentTab == CleanTab.CLEAN_GARBAGE) {
                this.garbageFragment.statusBar.setText(str);
            }else if(this.currentTab == CleanTab.CLEAN_BIG_FILE){
                this.bigFileFragment.scanStatusText.setText(str);
            }
        }
    }
    
    /**
     * Skipped once the activity is finishing; refreshes the garbage state and the big-file list
     * together.
     */
    private void refreshResults() {
        if (!this.isFinishing()) {
            this.garbageFragment.refreshCleanState();
            this.bigFileFragment.refreshList();
        }
    }
    
    /**
     * Switches to the target tab.
     * 更新各项变量值
     * @param tab The target tab to switch to
     */
    public final void switchTab(CleanTab tab) {
        int selectedColor = getResources().getColor(R.color.tab_bg_highlight);
        int unselectedColor = getResources().getColor(R.color.grey_main_view_text);
        // Only the selected tab gets the highlight line and color, and the other line is cleared;
        // a tab value outside the two leaves the colors unchanged but is still stored.
        if (tab == CleanTab.CLEAN_BIG_FILE) {
            this.garbageLine.setImageDrawable(null);
            this.bigFileLine.setImageResource(R.color.tab_bg_highlight);
            
            this.garbageButton.setTextColor(unselectedColor);
            this.bigFileButton.setTextColor(selectedColor);
        } else if (tab == CleanTab.CLEAN_GARBAGE) {
            this.bigFileLine.setImageDrawable(null);
            this.garbageLine.setImageResource(R.color.tab_bg_highlight);
            
            this.bigFileButton.setTextColor(unselectedColor);
            this.garbageButton.setTextColor(selectedColor);
        } 

        // Entering the big-file tab refreshes its list, and updateScanStatus copies the current
        // directory into the newly visible status text, since directory messages only update the
        // tab visible when they arrive.
        this.currentTab = tab;
        if (this.currentTab == CleanTab.CLEAN_BIG_FILE) {
            this.bigFileFragment.refreshList();
        }

        this.updateScanStatus();
    }

    /**
     * Broadcast the notification of deleted files.
     * @param deletedPaths Deleted files
     */
    public final void broadcastDelete(ArrayList<String> deletedPaths) {
        // Sends the list, which may hold one path, under FileDeleteReceiver.EXTRA_FILE_PATHS to
        // whatever receives this action.
        Intent intent = new Intent("com.qihoo.explorer.fragment.BROADCAST_FILE_DELETE");
        intent.putStringArrayListExtra(FileDeleteReceiver.EXTRA_FILE_PATHS, deletedPaths);
        this.sendBroadcast(intent);
    }

    /**
     * 处理底部垃圾清理按钮的监听事件.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            //返回键
            case R.id.left_btn:
                finish();
                break;
                
            case R.id.clean_garbage:
                // Only moves the pager; switchTab then runs through
                // MyOnPageChangeListener.onPageSelected.
                if (this.currentTab != CleanTab.CLEAN_GARBAGE) {
                    this.viewPager.setCurrentItem(toTabIndex(CleanTab.CLEAN_GARBAGE));
                }
                break;
            case R.id.clean_big_file:
                if (this.currentTab != CleanTab.CLEAN_BIG_FILE) { // Current tab
                    this.viewPager.setCurrentItem(toTabIndex(CleanTab.CLEAN_BIG_FILE));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Deliberately saves no state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
