/*
 * Turns each size message from SizeCalcThread into text in the dialog's size and count rows. It
 * runs on the thread that built the dialog.
 */
package com.qihoo.explorer.view;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileUtils;

final class FileSizeHandler extends Handler {
  private final FilePropertyDialog dialog;

  FileSizeHandler(FilePropertyDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void handleMessage(Message msg) {
    if (!Thread.currentThread().isInterrupted()) {
      switch (msg.what) {
      case 0:
        long size = (Long) msg.obj;
        int count = msg.arg1;
        String info = null;
        // Negative size shows the cloud-directory text, 0 shows "0", and anything else is
        // formatted. A count of -1 leaves the count placeholder unchanged.
        if (size < 0) {
          info = dialog.context.getString(R.string.cloud_dir_detail_size);
        } else if (size == 0) {
          info = "0";
        } else {
          info = FileUtils.formatSize(size);
        }
        dialog.sizeView.setText(dialog.context.getString(R.string.property_size, info));
        if (count >= 0) {
          dialog.countView.setText(dialog.context.getString(R.string.property_count, String.valueOf(count)));
        }
        break;
      }
    }
    super.handleMessage(msg);
  }
}
