/*
 * Name-entry dialog for a new folder, album or text file. The constructor picks the title and a
 * default name made unique within the target path. OK validates the typed name before handing it
 * to the InputCallback.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;

public final class CreateFileDialog extends NameInputDialog implements View.OnClickListener {

	public CreateFileDialog(Context context, FileType type, NavigationMode pathType, String path, InputCallback cb) {
		super(context, type, pathType, path, cb);
		String defaultFileName = "";
		// Folder defaults end in a separator, and the check below uses that trailing separator to
		// tell folder names from file names.
		if (type == FileType.FOLDER) {
			titleView.setText(R.string.dialog_new_folder);
			defaultFileName = this.context.getString(R.string.dialog_new_folder) + File.separator;
		} else if (type == FileType.ALBUM) {
			titleView.setText(R.string.dialog_new_album);
			defaultFileName = this.context.getString(R.string.dialog_new_album);
		} else {
			titleView.setText(R.string.dialog_new_text_file);
			defaultFileName = this.context.getString(R.string.dialog_new_text_file_name);
		}

		// Cloud paths get their unique name from the cloud-side helper, and all other paths from
		// the local file helper.
		if (NavigationMode.Cloud == this.pathType) {
			defaultFileName = FileUtils2.getUniqueName(path + defaultFileName);
		} else {
			defaultFileName = FileUtils.getUniqueFileName(path + defaultFileName);
		}
		// The unique result is a full path, so only its last component is kept: getParentName for
		// separator-terminated folder names, getFileName otherwise.
		if (defaultFileName.endsWith(File.separator)) {
			defaultFileName = FileUtils.getParentName(defaultFileName);
		} else {
			defaultFileName = FileUtils.getFileName(defaultFileName);
		}
		this.setInitialName(defaultFileName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok_btn:
			// The name is trimmed, so leading and trailing spaces never reach the checks or the
			// callback.
			String name = input.getText().toString().trim();
			String itemTypeName = getTypeName(itemType);
			// A non-zero result is a string resource id, shown after the item type's name.
			int errMsg = FileUtils.checkFileNameError(name);
			if (errMsg != 0) {
				this.showErrorText(itemTypeName + context.getString(errMsg));
				break;
			}
			// Cloud names skip the local existence and free-space checks; only a leading ".." is
			// refused.
			if (NavigationMode.Cloud == pathType) {
				if (name.startsWith("..")) {
					this.showError(R.string.rename_error_start);
					break;
				}
			} else {
				String itemPath = path + name;
				if (new File(itemPath).exists()) {
					this.showErrorText(context.getString(R.string.same_name_exist, itemTypeName));
					break;
				}
				// Free space is checked only in Dir mode, where zero available bytes refuses the
				// creation.
				if (NavigationMode.Dir == pathType && SdCardUtils.getAvailableBytes(itemPath) == 0L) {
					showError(R.string.err_copy_space);
					break;
				}
			}
			if (listener != null) {
				listener.onInput(name);
			}
			// The callback runs before the dialog is dismissed, and the keyboard is hidden last.
			this.dismiss();
			AndroidUtils.hideSoftInput(input.getWindowToken());
			break;
		case R.id.dialog_cancel_btn:
			// cancel fires any cancel listener before the explicit dismiss.
			this.cancel();
			this.dismiss();
			break;
		}

	}

}
