/*
 * Runs a trash-clearing screen around a cleaner helper object. onCreate builds the views, creates
 * and loads the helper, registers the scan and clean callbacks, reads the storage paths and starts
 * a scan on a background thread. Button clicks close the screen, rescan and post a delayed
 * refresh, stop a running scan, or start a clean on another thread. updateView shows either the
 * scanning view or the result list, depending on whether the scan has finished, and caches the
 * selected size that gates the clear action. Adapter callbacks pass selection changes to the
 * helper and redraw, and clicking an entry opens a detail dialog whose rows depend on the entry's
 * type.
 */
package com.qihoo.explorer.clean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.explorer.R;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.List;

/**
 * 垃圾清理
 */
public class TrashClearActivity extends Activity implements View.OnClickListener,
        TrashClearListener {
    private static final String logTag = "TrashClearActivity";
    /**
     * A refresh press posts refreshTask on this handler after 20 ms, so the refresh runs after the
     * click handler has returned rather than inside it.
     */
    final Handler uiHandler = new ScanHandler(this);
    final Runnable refreshTask = new RefreshTask(this);
    /**
     * Set in onCreate. onClick, updateView and the selection callbacks use it directly, so they
     * rely on onCreate having run first.
     */
    com.qihoo.cleandroid.sdk.TrashClearHelper cleaner;
    private Context appContext;
    private Button clearButton;
    TextView pathText;
    TextView sizeUnitText;
    TextView selectedSizeText;
    TextView totalSizeText;
    private LinearLayout emptyLayout;
    private ExpandableListView listView;
    private TrashAdapter trashAdapter;
    /**
     * stopScan assigns a new dialog to this field on every call.
     */
    ProgressDialog stopDialog;
    /**
     * Created once by showClearingDialog and reused by later calls.
     */
    ProgressDialog clearDialog;
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;
    /**
     * Copied from the helper's summary in updateView. It stays 0 until updateView first runs, and
     * while it is 0 the clear button only shows a toast.
     */
    private long selectedSize;
    /**
     * Counts the storage paths found in onCreate. It stays 0 when getStoragePaths returns null.
     */
    int categoryCount;
    public List<String> trashPaths;

    private final com.qihoo.cleandroid.sdk.TrashTaskCallback scanCallback = new ScanCallback(this);
    private final com.qihoo.cleandroid.sdk.TrashTaskCallback cleanCallback = new CleanCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_trash_main);
        // The application context goes to the helper, the adapter, the toasts and the detail
        // layout inflation, while the dialogs are built with this activity.
        appContext = getApplicationContext();
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.refresh_btn))
                .setOnClickListener(this);
        pathText = (TextView) findViewById(R.id.scan_path);
        selectedSizeText = (TextView) findViewById(R.id.scan_result_selected_size);
        sizeUnitText = (TextView) findViewById(R.id.size_unit);
        totalSizeText = (TextView) findViewById(R.id.scan_result_total_size);
        // Until a summary arrives, the total shows as "0B".
        totalSizeText.setText(getString(R.string.clear_sdk_can_clear, "0B"));
        listView = (ExpandableListView) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.detail_empty_layout);
        // The clear button is shared between clearing and stopping a scan; onClick picks the
        // action from cleaner.isScanFinished().
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        
        cleaner = new com.qihoo.cleandroid.sdk.TrashClearHelper(appContext);
        // cleaner.load() runs before the callbacks are registered with
        // cleaner.setCallbacks(scanCallback, cleanCallback), so the order of these two calls is kept.
        cleaner.load();
        cleaner.setCallbacks(scanCallback, cleanCallback);

        trashPaths = com.qihoo.cleandroid.sdk.TrashClearUtils.getStoragePaths(appContext);
        if( trashPaths != null ){
        	categoryCount = trashPaths.size();
        }

        // Starting the scan last means the views, the helper and both callbacks already exist when
        // the scan thread begins.
        startBackgroundLoad();
    }
    
    /**
     * A scan thread starts only when cleaner.isScanFinished() or cleaner.isScanIdle() is true; otherwise the call does
     * nothing.
     */
    private void startBackgroundLoad(){
    	if( cleaner != null ){
    		if( cleaner.isScanFinished() || cleaner.isScanIdle() ){
    			Thread t = new Thread(new ScanTask(this));
    			t.start();
    		}
    	}
    }
    
    /**
     * This method does not wait for the scan to stop. With a null cleaner it shows no dialog and
     * does nothing.
     */
    private void stopScan(){
        if( cleaner != null ){
            stopDialog = new ProgressDialog(this);
            stopDialog.setMessage(getString(R.string.clear_sdk_stopping_wait));
            stopDialog.show();
            // The stop dialog is shown before cleaner.cancelScan() so the wait message appears right away;
            // it is created anew on every call.
            cleaner.cancelScan();
        }
    }
    
    /**
     * Each call starts a new thread. onClick only calls this after the scan has finished and
     * selectedSize is nonzero.
     */
    private void startClean(){
    	if( cleaner != null ){
			Thread t = new Thread(new CleanTask(this));
			t.start();
    	}
    }

    // ==================================================================
    // UI

    @Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
        	case R.id.left_btn:
    			finish();
    			break;
        	case R.id.refresh_btn:{
        		// The rescan starts only if the helper reports its scan as finished or idle. The
        		// refresh is posted regardless.
        		startBackgroundLoad();
        		uiHandler.postDelayed(refreshTask, 20);
        		break;
        	}
    		case R.id.btn_clear:
    			// When cleaner.isScanFinished() is false the button shows the stop-scan text, so a press stops
    			// the scan instead of clearing.
    			if( cleaner.isScanFinished() ){
        			// Example: if the user unticks every item, summary.selectedSize becomes 0 and
        			// is cached, so a press here shows the please-select toast instead of
        			// cleaning.
        			if( selectedSize == 0 ){
        				Toast.makeText(appContext, R.string.clear_sdk_please_selected_trash, Toast.LENGTH_SHORT).show();
        			}else{
        				startClean();
        			}
        		}else{
        			stopScan();
        		}
        		
    			break;
		}
	}
    
    /**
     * Uses cleaner.isScanFinished() to pick between the result list and the scanning view, then refreshes the
     * size texts from cleaner.getSummary().
     */
    final void updateView(){
    	if( cleaner.isScanFinished() ){
        	clearButton.setText(R.string.clear_sdk_clear_onekey);
            pathText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            List<TrashClearCategory> cs = cleaner.getCategories();
            
            // The adapter is created and given this activity as its listener on the first
            // finished-scan update. Later calls only swap its data, so the list keeps the same
            // adapter.
            if( trashAdapter == null ){
            	trashAdapter = new TrashAdapter(appContext, cs); 
        		listView.setAdapter(trashAdapter);
        		trashAdapter.setListener(this);
            }else{
            	trashAdapter.setData(cs);
            }
        }else{
        	clearButton.setText(R.string.clear_sdk_stop_scan);
        	pathText.setVisibility(View.VISIBLE);
        	emptyLayout.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.GONE);
        }
        
        final com.qihoo.cleandroid.sdk.TrashSummary summary = cleaner.getSummary();
        // Caching the selected size here is what lets onClick decide between a toast and a clean
        // without querying the helper.
        this.selectedSize = summary.selectedSize;
        // The number and its unit are set in separate views, both from summary.selectedSize.
        selectedSizeText.setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSizeNumber(summary.selectedSize));
        sizeUnitText.setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSizeUnit(summary.selectedSize));
        totalSizeText.setText(getString(R.string.clear_sdk_can_clear, com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(summary.totalSize)));
    }


    void showClearingDialog() {
        if (clearDialog == null) {
            clearDialog = new ProgressDialog(this);
            clearDialog.setTitle(R.string.clear_sdk_prompt);
            clearDialog.setMessage(getString(R.string.clear_sdk_clearing_wait));
            clearDialog.setIndeterminate(true);
            // The clearing dialog can be dismissed with the back key even while the clean
            // continues.
            clearDialog.setCancelable(true);
        }
        clearDialog.show();
    }

    @Override
    public final void onDataRefresh() {
    }

    @Override
    public final void onTrashInfoChanged(TrashInfo entry) {
    	// The helper applies the changed selection first, so that updateView then reads a summary
    	// that already includes it.
    	cleaner.applySelection(entry);
    	updateView();
    }

    @Override
    public final void onCategoryChanged(TrashClearCategory category) {
    	cleaner.applySelection(category);
    	updateView();
    }

    @Override
    public final void onTrashInfoClicked(TrashInfo entry) {
    	showDetailDialog(entry);
    }

    /**
     * Builds an AlertDialog around an inflated detail layout, fills its rows according to
     * entry.type, and then shows it.
     */
    private void showDetailDialog(TrashInfo entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(entry.desc);
        View layout = View.inflate(appContext, R.layout.clear_item_detail_view, null);
        builder.setView(layout);
        builder.setCancelable(true);
        // The dialog is created before its views are filled. This works because it holds the same
        // layout instance, which is edited here before show().
        final AlertDialog dialog = builder.create();
        
        TextView sizeText = (TextView) layout.findViewById(R.id.tv_size);
        TextView pathText = (TextView) layout.findViewById(R.id.tv_path);
        TextView pathLabelText = (TextView) layout.findViewById(R.id.tv_path_label);
        CheckBox whiteCheck = (CheckBox) layout.findViewById(R.id.cb_is_whitelist);
        TextView whiteText = (TextView) layout.findViewById(R.id.tv_is_whitelist_desc);
        View pathLayout = layout.findViewById(R.id.ll_path);
        View whiteLayout = layout.findViewById(R.id.ll_whitelist);
        
        // Types 34, 33, 321, 323 and 35 show size, path and a whitelist checkbox, each with its
        // own message. Types 322, 361 to 364 and 368 show only the size. Type 365 shows the size
        // and a count. Any other type leaves the layout unchanged.
        switch (entry.type) {
	        case 34:
	        case 33:
	        case 321:
	        case 323:
	        case 35:
	        	sizeText.setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(entry.size));
	        	pathText.setText(entry.path);
	        	whiteCheck.setChecked(entry.isInWhiteList);
	        	// The listener is attached after setChecked, so setting the initial checkbox state
	        	// does not fire it.
	        	whiteCheck.setOnCheckedChangeListener(new WhiteListCheckListener(this, entry));
	        	int type = entry.type;
	        	switch (type) {
	        	case 34:
	        		whiteText.setText(R.string.clear_sdk_prompt_no_clear_apk);
	        		break;
	        	case 33:
	        		whiteText.setText(R.string.clear_sdk_prompt_no_clear_uninstalled);
	        		break;
	        	case 321:
	        		whiteText.setText(R.string.clear_sdk_prompt_no_clear_cache);
	        		break;
	        	case 323:
	        		// For type 323 the whitelist row stays visible but the path row is hidden.
	        		pathLayout.setVisibility(View.GONE);
	        		whiteText.setText(R.string.clear_sdk_prompt_no_clear_adplugin);
	        		break;
	        	case 35:
	        		whiteLayout.setVisibility(View.GONE);
	        		break;
	        	default:
	        		break;
	        	}
	        	break;
	        case 322:
	        	pathLayout.setVisibility(View.GONE);
	        	whiteLayout.setVisibility(View.GONE);
	        	sizeText.setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(entry.size));
	        	break;
	        case 365:
	        	whiteLayout.setVisibility(View.GONE);
	        	sizeText.setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(entry.size));
	        	// Type 365 reuses the path row under a number label to show entry.count instead of
	        	// a path.
	        	pathLabelText.setText(R.string.clear_sdk_number);
	        	pathText.setText(String.valueOf(entry.count));
	        	break;
	        case 361:
	        case 362:
	        case 363:
	        case 364:
	        case 368:
	        	pathLayout.setVisibility(View.GONE);
	        	whiteLayout.setVisibility(View.GONE);
	        	sizeText.setText(com.qihoo.cleandroid.sdk.TrashClearUtils.formatSize(entry.size));
	        	break;
        default:
        	break;
        }
        dialog.show();
    }
}
