/*
 * Installs itself as the process-wide default uncaught-exception handler and turns a crash into a
 * log file of device details and stack traces, then ends the process. init must run first: it
 * stores the Context that the toast thread and device collection use, and it keeps the previous
 * default handler. On a crash, uncaughtException calls handleException, which starts
 * CrashToastThread, fills deviceInfo, writes the log and stores the file name, or null, under
 * CRASH_LOG_PATH in CommonConfigPrefs. The kept handler is called only when handleException
 * returns false, which happens only for a null throwable.
 */
package com.qihoo.explorer.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.util.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * Created eagerly and shared through getInstance, so the context and saved handler set by init
   * live on this one object.
   */
  private static CrashHandler INSTANCE = new CrashHandler();
  public final String TAG = "CrashHandler";
  Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;
  /**
   * Insertion-ordered, so the log lists package entries before Build fields. The map is never
   * cleared, so a key collected twice keeps its latest value.
   */
  private LinkedHashMap<String, String> deviceInfo = new LinkedHashMap();
  private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

  public static CrashHandler getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns true for any non-null throwable, even when the log cannot be written; in that case a
   * null path is stored.
   */
  private boolean handleException(Throwable throwable)
  {
    if (throwable == null)
      return false;
    // The toast thread starts before the slow collection and file work, so the message can appear
    // while the log is written.
    new CrashToastThread(this).start();
    collectDeviceInfo(this.context);
    String str = saveCrashLog(throwable);
    CommonConfigPrefs.getInstance().putString("CRASH_LOG_PATH", str);
    return true;
  }

  /**
   * Writes one key=value line per deviceInfo entry, then the stack traces. Returns only the bare
   * file name, not the directory. Returns null when storage is not mounted or the write throws.
   */
  private String saveCrashLog(Throwable throwable)
  {
    StringBuffer sb = new StringBuffer();
    for (Map.Entry<String, String> entry : this.deviceInfo.entrySet())
    {
      String key = entry.getKey();
      String value = entry.getValue();
      sb.append(key + "=" + value + "\n");
    }

    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    // Each cause's own trace is appended after the top-level trace, which already contains the
    // cause sections.
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause())
      cause.printStackTrace(printWriter);
    printWriter.close();
    StringBuffer crashReport = sb.append(stringWriter.toString());
    String fileName;
    try
    {
      long l = System.currentTimeMillis();
      // The name is the formatted time plus characters 9 to 12 of the millisecond count. For
      // 1234567890123 that is "0123". A count with fewer than 13 digits makes substring throw, and
      // the catch below then returns null.
      fileName = dateFormat.format(new Date()) + "-" + String.valueOf(l).substring(9, 13) + ".log";
      // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state skips writing
      // and yields null.
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        File f = new File(AppConstants.crashDirPath);
        if (!f.exists())
          f.mkdirs();
        // The path is plain concatenation, so crashDirPath has to end with a separator for the
        // file to land inside the directory.
        FileOutputStream outputStream = new FileOutputStream(AppConstants.crashDirPath + fileName);
        try
        {
          // getBytes encodes with the platform default charset.
          outputStream.write(crashReport.toString().getBytes());
        }
        finally
        {
          outputStream.close();
        }
      }
      else
        fileName = null;
    }
    catch (Exception e)
    {
      Log.e("CrashHandler", "an error occured while writing file...", e);
      fileName = null;
    }
    return fileName;
  }

  private void collectDeviceInfo(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
      if (packageInfo != null)
      {
        String versionName = packageInfo.versionName;
        String versionCode = String.valueOf(packageInfo.versionCode);
        // A missing versionName is stored as the literal text "null".
        this.deviceInfo.put("versionName", versionName == null ? "null" : versionName);
        this.deviceInfo.put("versionCode", versionCode);
      }
      this.deviceInfo.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
      // If getPackageInfo throws NameNotFoundException, these sdkInt and imei entries are skipped
      // too, but the Build fields below are still collected.
      this.deviceInfo.put("imei", AndroidUtils.getDeviceId2());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e("CrashHandler", "an error occured when collect package info", e);
    }
    // Every declared Build field, private ones included through setAccessible, is read as a static
    // value with get(null). A field whose read or toString throws, for example on a null value, is
    // logged and skipped without stopping the loop.
    for (Field field : Build.class.getDeclaredFields())
    {
      try
      {
        field.setAccessible(true);
        this.deviceInfo.put(field.getName(), field.get(null).toString());
      }
      catch (Exception e)
      {
        Log.e("CrashHandler", "an error occured when collect crash info", e);
      }
    }
  }

  public final void init(Context context)
  {
    this.context = context;
    // The current default handler is kept before it is replaced, so it can be delegated to later.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public final void uncaughtException(Thread t, Throwable e)
  {
    if ((!handleException(e)) && (this.defaultHandler != null))
    {
      this.defaultHandler.uncaughtException(t, e);
    }
    else
    {
      // give the crash toast time to show before the process dies
      try
      {
        Thread.sleep(3000L);
      }
      catch (InterruptedException ie)
      {
        Log.e("CrashHandler", "error : ", ie);
      }
      // After the pause the process is killed, whether or not the log was written.
      Process.killProcess(Process.myPid());
      System.exit(1);
    }
  }
}
