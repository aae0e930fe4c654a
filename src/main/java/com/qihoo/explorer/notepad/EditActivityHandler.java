package com.qihoo.explorer.notepad;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

/**
 * Shows what FileLoadTask read. The text watcher is attached only after the text is set, so
 * loading does not count as an edit. A file that cannot be read closes the editor, so an empty
 * text is never saved over it.
 */
final class EditActivityHandler extends Handler {
	static final int MSG_LOAD_FAILED = 0;
	static final int MSG_LOADED = 1;

	final EditActivity activity;

	EditActivityHandler(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoading();
		switch (msg.what) {
		case MSG_LOADED:
			activity.contentEditText.removeTextChangedListener(activity.textWatcher);
			activity.contentEditText.setText((String) msg.obj);
			activity.contentEditText.addTextChangedListener(activity.textWatcher);
			break;
		case MSG_LOAD_FAILED:
			// checkFileReadable shows why the file cannot be read; a readable file that still
			// failed gets the general message.
			if (activity.checkFileReadable(activity.path)) {
				AndroidUtils.showToast(activity, R.string.notepad_op_file_cant_read);
			}
			activity.finish();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
