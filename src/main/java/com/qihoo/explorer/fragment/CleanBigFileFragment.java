/*
 * Shows the large files found by FileCleanActivity's scan and lets the user select and delete
 * them. The activity appends FileItems to items and calls refreshList, which re-binds the adapter
 * and, once the scan has finished, shows the count and total size and enables the delete button.
 * Tapping a row toggles its selection; the button confirms and starts DeleteTask on a new thread
 * behind a progress dialog. A long press opens FileOptionsDialog, whose callback removes deleted
 * paths here and in the garbage fragment and broadcasts them. onCreate reads the size threshold
 * before onCreateView binds the views.
 */
package com.qihoo.explorer.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.FileCleanActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.c.ConfigManager;
import com.qihoo.explorer.i.DialogHelper;
import com.qihoo.explorer.i.FileSizeFormatter;
import com.qihoo.explorer.b.FileScanner;
import com.qihoo.explorer.f.ScanCallback;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.view.FileOptionsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件清理界面的“大文件”扫描Fragment
 */

public class CleanBigFileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    //还没用到
    public final String fragmentTag = "CleanBigFileFragment";

    /**
     * Message code for ScanHandler; a message with this what makes it call refreshList on the main
     * thread.
     */
    public final int msgRefresh = 1;

    public static final String TAG = "N";

    FileCleanActivity activity;
    
    private TextView emptyText;
    
    //界面左上方显示扫描状态的文本信息
    public TextView scanStatusText;
    
    //搜索到的超大文件列表
    public List<FileItem> items = new ArrayList<FileItem>();

    //列表显示
    ListView listView;
    /**
     * Created in bindViews; refreshList hands it the items list on each refresh.
     */
    BigFileAdapter adapter;

    //底部的"清理已选超大文件"按钮
    public Button deleteButton;

    //正在删除文件的过度进度显示
    ProgressDialog progressDialog;
    
    /**
     * Threshold formatted for display, set in onCreate and shown in the empty-list texts.
     */
    private String sizeText;
    //用来计算超大文件的界限，此数值可以在配置文件中由用户设置，默认50MB
    public long minSize;
    
    //没用到
    FileScanner fileScanner;

    //用来删除选中大文件(已在列表里被选中，显示为蓝色对勾)
    private void deleteFiles(List<FileItem> fileItems) {
        // A null list does nothing. The dialog cannot be cancelled, so the user waits while
        // DeleteTask works on its own thread with this fragment and the list.
        if (fileItems != null) {
            this.progressDialog = DialogHelper.createProgressDialog(activity, R.string.del_notify, 0);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

            new Thread(new DeleteTask(this, fileItems)).start();
        }
    }
    
    
    //长按菜单操作文件后的回调
    private ScanCallback scanListener = new ScanCallback() {
        @Override
        public void onStart() {
            ;
        }

        @Override
        public void onResume() {
            ;
        }

        @Override
        public void onStop() {
            ;
        }

        @Override
        public void onPartDel(String path, long fileSize) {
            // One path was deleted from the options dialog: it is dropped from both fragments'
            // lists, the list is redrawn, and the path is broadcast as a one-element list.
            removeItem(path);
            activity.garbageFragment.removeItem(path);
            refreshList();
            ArrayList<String> deletedPaths = new ArrayList<String>();
            deletedPaths.add(path);
            activity.broadcastDelete(deletedPaths); // 广播删除的文件
        }

        @Override
        public void onDelete(ArrayList<String> deletedPaths) {
            // A null list is ignored; otherwise each path is removed from both fragments before a
            // single refresh and one broadcast of the whole list.
            if (deletedPaths != null) {
                for (String p : deletedPaths) {
                    removeItem(p);
                    activity.garbageFragment.removeItem(p);
                }
                refreshList();
                activity.broadcastDelete(deletedPaths); // 广播删除的文件列表
            }
        }
    };

    
    /**
     * Main-thread handler for msgRefresh.
     */
    Handler uiHandler = new ScanHandler(this);
    class ScanHandler extends Handler {
    	CleanBigFileFragment bigFileFragment;
    	ScanHandler (CleanBigFileFragment fragment) {
    		this.bigFileFragment = fragment;
    	}

    	@Override  
        public void handleMessage(Message msg) {
            if (msg.what == bigFileFragment.msgRefresh) {
            	bigFileFragment.refreshList();
            }
    	}
    }

    
    //将用户选中要删除(已在列表里被选中，显示为蓝色对勾)的大文件删除，并弹出对话框提醒用户确认
    private void confirmDelete() {
        // Before the scan finishes, only a toast is shown. The selection is read from the
        // adapter's items; OK passes the selected copy to deleteFiles, and cancel does nothing.
        if (activity.scanFinished) {
            List<FileItem> all = this.adapter.getItems();
            final List<FileItem> selectedItems = new ArrayList<FileItem>();
            for (FileItem f : all) {
                if (f.getSelected()) {
                    selectedItems.add(f);
                }
            }
            
            // An empty selection shows a toast instead of the dialog.
            if (selectedItems.isEmpty()) {
                DialogHelper.showToast(activity, R.string.toast_clean_unselect_big_file_tip); 
            }else {
                DialogHelper.createConfirmDialog(activity, R.string.notify, R.string.confirm_delete_big_file,
                        Integer.valueOf(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteFiles(selectedItems);
                            }
                        }, Integer.valueOf(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ;
                            }
                        }).show();
            }

        } else {
            DialogHelper.showToast(activity, R.string.toast_please_wait_scan); 
        }
    }
    
    
    //动态刷新界面上超大文件列表
    public final void refreshList() {
        // Nothing is drawn once the activity is finishing. The totals and the button state are set
        // only after the scan has finished; before that only the list itself updates.
        if (!activity.isFinishing()) {
            if (activity.scanFinished) {
                int itemCount = this.items.size();
                
                //统计搜索到的所有超大文件加起来占用了多大空间
                long allFileSize = 0;
                // Example: files of 60 MB and 80 MB give itemCount 2 and allFileSize 146800640
                // bytes for the summary text.
                for (FileItem f : this.items) {
                    allFileSize += f.getFileSize();
                }

                //显示布局最上面的文本信息
                if (itemCount == 0) {
                    // With no results the button looks disabled and loses its listener, so taps do
                    // nothing; with results this fragment becomes its listener again.
                    this.scanStatusText.setText(R.string.big_file_no_scan_result);

                    this.deleteButton.setBackgroundResource(R.drawable.search_input);// 设置清理按钮呈现不可点击状态
                    this.deleteButton.setTextColor(activity.getResources().getColor(R.color.dark8));
                    deleteButton.setText(R.string.btn_no_garbage);
                    deleteButton.setOnClickListener(null);
                } else {

                    this.scanStatusText.setText(this.getString(R.string.big_file_scan_result,
                            itemCount, allFileSize));
                    this.deleteButton.setBackgroundResource(R.drawable.btn_ok);// 设置清理按钮呈现可点击状态
                    this.deleteButton.setTextColor(activity.getResources().getColor(R.color.white));
                    deleteButton.setText(R.string.clean_selected_big_file);// 设置为"清理已选超大文件"
                    deleteButton.setOnClickListener(this);
                }
            }

            // The adapter gets the live items list, then either the list or the empty text is
            // shown; the empty text says scanning or no result, both with the threshold from
            // sizeText.
            this.adapter.setItems(items);

            if (this.adapter.getItems().size() > 0) {
                this.emptyText.setVisibility(View.GONE);
                this.adapter.notifyDataSetChanged();
                this.listView.setVisibility(View.VISIBLE);
            } else {
                this.listView.setVisibility(View.GONE);
                this.emptyText.setText(activity.scanFinished ? getString(R.string.big_file_no_result, sizeText)
                        : getString(R.string.big_file_scanning, sizeText));

                this.emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    //在删除文件后，将其在list里相应的列表项也移除
    public final void removeItem(String filePath) {
        // A null or empty path is ignored. Only the first item with this absolute path is removed,
        // and the loop stops right after remove, so the shifted indices are never read.
        if (!TextUtils.isEmpty(filePath)) {
            int len = this.items.size();
            for (int i = 0; i < len; i++) {
                if (filePath.equals(this.items.get(i).getFile().getAbsolutePath())) {
                    this.items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Inclusive: with minSize 52428800, a file of exactly 50 MB counts as big.
     */
    public final boolean isBigEnough(long fileSize) {
        return fileSize >= this.minSize;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        //用户选完了，确认要删除列表里被选中的超大文件
        case R.id.big_file_delete_btn:
            this.confirmDelete();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be FileCleanActivity; any other host fails this cast.
        this.activity = (FileCleanActivity) getActivity();
               
        this.fileScanner = new FileScanner(this.activity);
        
        //从配置文件获取用户设置的超大文件的标准(默认50*1024*1024B=50MB)
        String v = ConfigManager.getInstance().getString("clean_big_file_min_size", "");
        // The setting is read as a whole number of MB. The product is long math, so large values
        // do not overflow. A non-numeric value throws
        // NumberFormatException.
        long minSize = TextUtils.isEmpty(v) ? 50 * 1024 * 1024 : Integer.valueOf(v) * 1024L * 1024L;
        // Example: a setting of "100" gives 100 * 1024 * 1024 = 104857600 bytes; an empty setting
        // gives 52428800.
        this.minSize = minSize;
        v = FileSizeFormatter.formatSize(minSize, 0);//获得人性化的文件大小
        this.sizeText = v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews needs activity, which onCreate has already set.
        View layout = inflater.inflate(R.layout.fragment_clean_big_file, container, false);

        bindViews(layout);

        return layout;
    }

    //对各种变量实例化
    private void bindViews(View view) {       
        //底部的“清理已选超大文件”按钮
        this.deleteButton = (Button)view.findViewById(R.id.big_file_delete_btn);
        
        //在搜索还没搜索到文件时在布局中间显示的文本
        this.emptyText = (TextView) view.findViewById(R.id.empty);
        
        //布局最上面显示扫描状态的文本信息
        this.scanStatusText = (TextView)view.findViewById(R.id.scan_status_bar);
                
        // Built with this fragment and the activity; the items come later from refreshList.
        this.adapter = new BigFileAdapter(this, activity);
        this.listView = (ListView)view.findViewById(R.id.big_file_list);//拿到大文件列表界面
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a ViewHolder tag are ignored. Only the tapped row's icon is updated,
        // without notifyDataSetChanged, and the new selection flag is what confirmDelete later
        // reads.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        
        if(viewHolder != null){
            FileItem fileItem = (FileItem) this.adapter.getItem(position);//所点击的列表项
            fileItem.setSelected(!fileItem.getSelected());
            ImageView imageView = viewHolder.checkIcon;
            
            //未选中的显示灰色按钮，选中的显示蓝色对勾按钮
            imageView.setImageResource(fileItem.getSelected() ? R.drawable.blue_selected 
                    : R.drawable.blue_unselected);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so onItemClick does not also toggle the row; the
        // dialog reports deletions through scanListener.
        List<FileItem> items = this.adapter.getItems();
        FileItem fileItem = items.get(position);   //所点击的某个列表项
        new FileOptionsDialog(activity, fileItem.getFile(), scanListener).show(); //弹出有右键功能的列表项
        return true;
    }
}
