/*
 * Shows the crash toast from a fresh thread. The thread prepares its own Looper, because Toast
 * needs one on the calling thread, and then loops so the toast can be shown.
 */
package com.qihoo.explorer.crash;

import android.os.Looper;
import android.widget.Toast;

import com.qihoo.explorer.R;

final class CrashToastThread extends Thread
{
  final CrashHandler crashHandler;

  CrashToastThread(CrashHandler handler)
  {
    super();
    this.crashHandler = handler;
  }

  @Override
  public final void run()
  {
    Looper.prepare();
    Toast.makeText(this.crashHandler.context, R.string.crash_toast, 1).show();
    Looper.loop();
  }
}
