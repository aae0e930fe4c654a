/*
 * Text editor screen for a single file: onCreate takes the path (from the "path" extra or the
 * intent's data) and an optional charset, builds the title bar and a popup menu, then loadFile
 * shows a spinner that can't be cancelled and starts a FileLoadTask thread, and dismissLoading
 * closes that spinner. The popup's save item writes the edit text back through saveFile in the
 * current charset, and its charset item opens a list of CHARSETS handled by CharsetSelectListener.
 * Back, from the key or the title button, finishes with the changed flag as the result, asking
 * first through a confirm dialog while unsaved is set.
 */
package com.qihoo.explorer.notepad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ListDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 记事本编辑界面
 */
public class EditActivity extends Activity implements View.OnClickListener {

	/**
	 * Result extra key carrying the changed flag back to the caller in finishWithResult.
	 */
	public static final String KEY_IS_CHANGED = "is_changed";

	// Charsets offered by the charset menu: the ones FileUtils.detectCharset can pick.
	static final String[] CHARSETS = { "GBK", "UTF-8", "Unicode", "UTF-16BE" };

	private RelativeLayout titleBar;
	private TextView titleText;

	/**
	 * The file being edited and the encoding used to write it back; both come from the launching
	 * intent, and either can be null if the intent gives none.
	 */
	String path;
	String charset;

	EditText contentEditText;
	ProgressDialog loadingDialog;

	private PopupWindow menuPopup;

	private final int requestCodeOpen = 1001;
	private final int requestCodeCharset = 1003;
	private final int requestCodeSave = 1005;
	private final int requestCodeExit = 1007;

	/**
	 * changed is what the caller receives as KEY_IS_CHANGED; unsaved decides whether leaving needs
	 * confirmation, and saveFile clears it after a successful write.
	 */
	boolean changed = false;
	boolean unsaved = false;

	Handler handler = new EditActivityHandler(this);

	/**
	 * Kept in a field so the same instance can be removed and re-added around a save.
	 */
	TextWatcher textWatcher = new EditTextWatcher(this);

	private void initViews() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		ImageView rightLine = (ImageView) findViewById(R.id.right_line);
		rightLine.setVisibility(View.VISIBLE);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		contentEditText = (EditText) findViewById(R.id.fullscreen_content);

		View menuLayout = LayoutInflater.from(this).inflate(R.layout.notepad_pop_menu, null);
		TextView textCharset = (TextView) menuLayout.findViewById(R.id.item_op);
		textCharset.setText(R.string.notepad_menu_save);
		textCharset.setOnClickListener(this);
		textCharset = (TextView) menuLayout.findViewById(R.id.item_charset);
		textCharset.setOnClickListener(this);
		menuPopup = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Setting a background drawable is what lets this focusable popup close on an outside
		// touch or the back key.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setOnDismissListener(new PopupDismissListener(this));
	}

	private void showTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Returns false and shows a toast with the reason when the path is missing, is a directory or
	 * can't be read; showMenu uses it to decide whether to open the menu.
	 */
	final boolean checkFileReadable(String path) {
		File f = new File(path);
		if (!f.exists() || f.isDirectory()) {
			AndroidUtils.showToast(this, R.string.notepad_op_file_not_exist);
			return false;
		}

		if (!f.canRead()) {
			AndroidUtils.showToast(this, R.string.notepad_op_file_cant_read);
			return false;
		}

		return true;
	}

	private boolean checkFileReadable(File f) {
		if (!f.exists() || f.isDirectory()) {
			AndroidUtils.showToast(this, R.string.notepad_op_file_not_exist);
			return false;
		}

		if (!f.canRead()) {
			AndroidUtils.showToast(this, R.string.notepad_op_file_cant_read);
			return false;
		}

		return true;
	}

	/**
	 * Writes content to p in the given charset and returns true only when the text went to p
	 * itself. If p is missing or not writable, the text goes to a unique name with the same file
	 * name under AppConstants.TEXT_READER_PATH, a toast shows that new path, and the result is
	 * false even if that write succeeds. A failed write, including an unknown charset name,
	 * returns false and leaves unsaved unchanged.
	 */
	final boolean saveFile(String p, String content, String charset) {
		boolean couldSave = true;
		File sf = new File(p);
		if (!sf.exists() || !sf.canWrite()) {
			couldSave = false;
			p = FileUtils.getUniqueFileName(AppConstants.TEXT_READER_PATH + sf.getName());
			File f = new File(p);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			try {
				// A failure here is only logged; the FileOutputStream below then either creates
				// the file itself or fails into the catch.
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			AndroidUtils.showToast(this, getString(R.string.notepad_op_cant_save, p));
		}

		BufferedWriter writer = null;
		OutputStreamWriter osw = null;
		try {
			FileOutputStream fos = new FileOutputStream(p);
			osw = new OutputStreamWriter(fos, charset);
			writer = new BufferedWriter(osw);
			writer.write(content);
			writer.close();
			// Nulling the writer after a normal close stops the finally block from flushing and
			// closing it again, so that block only cleans up when write or close threw.
			writer = null;
			unsaved = false;
			return couldSave;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	final void loadFile() {
		// The spinner can't be cancelled, so it stays until dismissLoading is called.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.notepad_reading));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		new Thread(new FileLoadTask(this)).start();
	}

	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	final void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra(KEY_IS_CHANGED, changed);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void handleBack() {
		// Hides the keyboard before either leaving or showing the confirm dialog.
		AndroidUtils.hideSoftInput(contentEditText.getWindowToken());
		if (!unsaved) {
			finishWithResult();
		} else {
			ConfirmDialog confirm = new ConfirmDialog(EditActivity.this, new ExitConfirmListener(this));
			confirm.setTitle(getString(R.string.notepad_edit)).setMessage(getString(R.string.notepad_change_confirm)).show();
		}
	}

	private void showMenu() {
		boolean checkFile = checkFileReadable(path);
		if (checkFile) {
			// Anchored at the top-right with a y offset of the title bar's height, so the menu
			// opens just below the bar.
			menuPopup.showAtLocation(titleBar, Gravity.TOP | Gravity.RIGHT, 0, titleBar.getHeight());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			handleBack();
			break;
		case R.id.right_btn:
			showMenu();
			break;
		case R.id.item_op:
			File file = new File(path);
			// File.canWrite is also false for a missing file, so a save started here never reaches
			// saveFile's fallback branch; on refusal the popup stays open.
			if (!file.canWrite()) {
				AndroidUtils.showToast(this, R.string.notepad_op_file_cant_write);
				return;
			}

			menuPopup.dismiss();
			contentEditText.removeTextChangedListener(textWatcher);
			if (saveFile(path, contentEditText.getText().toString(), charset)) {
				AndroidUtils.showToast(this, R.string.notepad_saved);
			}
			// Edits after the save count again, so leaving still asks about them.
			contentEditText.addTextChangedListener(textWatcher);
			break;
		case R.id.item_charset:
			menuPopup.dismiss();
			ListDialog d = new ListDialog(this, getString(R.string.notepad_charset), CHARSETS, null, new CharsetSelectListener(this));
			d.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.notepad_main);

	    Intent intent = getIntent();
		path = intent.getStringExtra("path");
		// Opened from another app through the VIEW filter, the file comes as the intent's data.
		if (path == null && intent.getData() != null) {
			path = intent.getData().getPath();
		}
		charset = intent.getStringExtra("charset");

	    // The views must exist before showTitle writes into titleText and before loading starts.
	    initViews();
	    String fileName = FileUtils.getFileName(path);
	    showTitle(fileName);
	    loadFile();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back and menu are always consumed here, so the back key never finishes the activity
		// except through handleBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
