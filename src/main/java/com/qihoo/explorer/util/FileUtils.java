/*
 * Static helpers for a file browser on Android. They cover path string handling, recursive
 * counting, sizing and deleting of directory trees, name checks and unique-name generation, and
 * readable size and date text. They also read files and assets into strings, guess a text charset,
 * add and remove MediaStore rows, fetch thumbnails and icons, and map between real storage paths
 * and display paths under a fixed display root. Several helpers chain: formatSize runs through
 * formatSizeWithDigits, buildDecimalPattern and roundOneDecimal, and renameFile relies on
 * getUniqueFileName, extractExtension and removeExtension. The volume list in
 * BrowseCategoryFragment.storageVolumes is shared static state: fromPhoneDisplayPath and
 * refreshBrowseCategories fill it when it is null, but toPhoneDisplayPath iterates it directly, so
 * it must be loaded first.
 */
package com.qihoo.explorer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.YunFileItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class FileUtils {
  /**
   * Size in bytes (8192) of the buffer that copyStream reads into on each pass.
   */
  public static final int BUFFER_SIZE = 8 * 1024;

  /**
   * Only a leading "/" makes a path absolute here; a null argument throws NullPointerException.
   */
  private static boolean isAbsolutePath(String file) {
    return file.startsWith("/");
  }

  /**
   * Deletes depth-first, children before the directory itself, because File.delete cannot remove a
   * non-empty directory. The result starts true and can only drop to false, so one failed child
   * makes the whole call false while its siblings are still tried. A path that does not exist
   * returns true.
   */
  private static boolean deleteRecursively(String path) {
    File dir = new File(path);
    boolean result = true;
    if (dir.exists()) {
      String []children = dir.list();
      if (children != null) {
        if (children.length > 0) {
          for (int i = 0, count = children.length; i < count; ++i) {
            // The ternary keeps an earlier false: once any child fails, result stays false for the
            // rest of the loop.
            result = deleteRecursively(dir.getAbsolutePath() + File.separator + children[i]) ? result : false;
          }
        }
        result = dir.delete() ? result : false;
      }
    }
    return result;
  }

  /**
   * Exact string match against the display root, including its trailing slash; the root text
   * without the slash gives false.
   */
  private static boolean isMyPhoneRoot(String remoteRoot) {
    return "我的手机/".equals(remoteRoot);
  }

  /**
   * A plain text prefix test against AppConstants.SYSTEM_DIR_PATH, with no path normalisation;
   * null or empty input gives false.
   */
  private static boolean isUnderBaseDir(String filePath) {
    return TextUtils.isEmpty(filePath) ? false : filePath.startsWith(AppConstants.SYSTEM_DIR_PATH);
  }

  /**
   * Strings shorter than 17 characters come back unchanged, and null becomes "". Longer ones are
   * cut to exactly 17 characters: the first 7, then "...", then the last 7. For example, a
   * 20-character "abcdefghijklmnopqrst" becomes "abcdefg...nopqrst". A string of exactly 17 is
   * still rebuilt, which also gives 17 characters.
   */
  private static String abbreviateMiddle(String str) {
    if (str == null) {
      str = "";
    } else {
      String middle = "...";
      int maxWidth = 17;
      int length = str.length();

      if (length < maxWidth) {
        // do nothing
      } else {
        int targetStringLength = maxWidth - middle.length();
        // 17 minus the 3-character marker leaves 14 characters, split 7 at the head and 7 at the
        // tail; if the budget were odd, the extra character would go to the head.
        int startOffset = targetStringLength / 2 + targetStringLength % 2;
        int endOffset = length - targetStringLength / 2;

        str = str.substring(0, startOffset) + middle + str.substring(endOffset);
      }
    }
    return str;
  }

  /**
   * True when the path is missing, or is an empty or unlistable directory, or every descendant is
   * itself a directory. A regular file anywhere in the tree gives false.
   */
  private static boolean containsOnlyDirectories(String filePath) {
    boolean result = true;
    File file = new File(filePath);
    if (!file.exists()) {
      return result;
    }
    if (!file.isDirectory()) {
      return false;
    }
    String []children = file.list();
    if (children == null || children.length == 0) {
      return true;
    }
    for (String child : children) {
      // The assignment inside the condition stores the child's result, and the break stops the
      // walk at the first regular file found.
      if (!(result = containsOnlyDirectories(new File(filePath, child).getAbsolutePath()))) {
        break;
      }
    }
    return result;
  }

  /**
   * Counts the leaves of a tree. A missing path counts 0, and a regular file counts 1. An empty or
   * unlistable directory also counts 1, because count starts at 1. A non-empty directory counts
   * the sum over its children. Example: a directory holding one file and one empty subdirectory
   * counts 1 + 1 = 2.
   */
  private static int countFilesRecursive(String path) {
    int count = 1;
    File file = new File(path);
    if (!file.exists()) {
      return 0;
    }
    if (!file.isDirectory()) {
      return count;
    }
    String []children = file.list();
    if (children == null) {
      return count;
    }
    if (children.length > 0) {
      // Resetting to 0 keeps a non-empty directory from counting itself on top of its children.
      count = 0;
      for (int i = 0, length = children.length; i < length; i++) {
        count += countFilesRecursive(file.getAbsolutePath() + File.separator + children[i]);
      }
    }
    return count;
  }

  /**
   * Lists only the immediate child directories, with no recursion. Each is wrapped as a FileInfo
   * with size 0 and its directory flag set. Hidden entries are skipped unless the
   * "need_to_show_hidden_files" preference is true. Empty, missing or unlistable input gives an
   * empty list.
   */
  private static ArrayList<FileInfo> listSubDirectories(String dir) {
    boolean listAllFiles = CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", false);
    ArrayList<FileInfo> result = new ArrayList<FileInfo>();
    if (TextUtils.isEmpty(dir)) {
      return result;
    }
    File file = new File(dir);
    if (!file.exists()) {
      return result;
    }
    String []files = file.list();
    if (files == null) {
      return result;
    }
    for (int i = 0, dlen = files.length; i < dlen; ++i) {
      File item = new File(dir, files[i]);
      if (listAllFiles || (!FileUtils.isHiddenFile(item))) {
        if (item.isDirectory()) {
          result.add(new FileInfo(item.getParent(), item.getName(), 0L, item.lastModified(), true));
        }
      }
    }
    return result;
  }

  /**
   * A non-empty saved "notepad_charset_setting" preference always wins. Without one, a name with
   * no extension gives GBK, and the listed text-like extensions (compared in lower case) give
   * UTF-8. Any other file is guessed from its first two bytes. Opening the file can throw
   * IOException, which reaches the caller.
   */
  public static String detectCharset(String mFilePath) throws IOException {
    String mLastCharset = CommonPreferences.getInstance().getString("notepad_charset_setting", "");
    if (TextUtils.isEmpty(mLastCharset)) {
      String ext = FileUtils.extractExtension(mFilePath);
      if (TextUtils.isEmpty(ext)) {
        mLastCharset = "GBK";
      } else {
        ext = ext.toLowerCase();
        String[] extensions = { "log", "xml", "html", "htm", "dat", "tmp", "css", "json", "zh_cn" };
        boolean isUtf8 = false;
        for (String e : extensions) {
          if (e.equals(ext)) {
            isUtf8 = true;
            break;
          }
        }
        if (isUtf8) {
          mLastCharset = "UTF-8";
        } else {
          // guess the charset from the first two bytes (byte order mark)
          BufferedInputStream bis = new BufferedInputStream(new FileInputStream(mFilePath));
          int p;
          try {
            // The first byte goes into the high 8 bits, so bytes EF BB become 0xEFBB. A file
            // shorter than two bytes gets -1 from read, which can match no case; an empty file
            // gives (-1 << 8) + (-1) = -257 and falls to GBK.
            p = (bis.read() << 8) + bis.read();
          } finally {
            closeQuietly(bis);
          }
          switch (p) {
          case 0xefbb:
            mLastCharset = "UTF-8";
            break;
          // FF FE is the byte order mark of little-endian UTF-16, and FE FF below is its
          // big-endian form.
          case 0xfffe:
            mLastCharset = "Unicode";
            break;
          case 0xfeff:
            mLastCharset = "UTF-16BE";
            break;
          default:
            mLastCharset = "GBK";
          }
        }
      }
    }
    return mLastCharset;
  }

  /**
   * Finds the volume root through SdCardUtils, then applies isChildPath. That helper appends
   * AppConstants.RECYCLE_BIN_PATH to the root before comparing, so the test is against the recycle
   * bin location under that root.
   */
  private static boolean isOnRootStorage(String path) {
    String rootPath = SdCardUtils.findVolumeRoot(path);
    return isChildPath(path, rootPath);
  }

  /**
   * Builds an exact BigDecimal from num and returns it narrowed to float precision; the digit
   * count seen by the user comes from the DecimalFormat in formatSizeWithDigits.
   */
  private static double roundOneDecimal(double num) {
    BigDecimal roundVal = new BigDecimal(num);
    roundVal.setScale(1, RoundingMode.HALF_UP);
    return roundVal.floatValue();
  }

  /**
   * Sums countFilesRecursive over each path, so a path listed twice, or nested inside another
   * listed path, is counted again; a null list gives 0.
   */
  public static int countFilesIn(List<String> paths) {
    int fileCount = 0;
    if (paths == null) {
      return fileCount;
    }
    for (String path : paths) {
      fileCount += countFilesRecursive(path);
    }
    return fileCount;
  }

  /**
   * Total bytes under the app directory and the temp directory, each counted only if present;
   * these are the same two trees that refreshBrowseCategories deletes.
   */
  public static long getCacheSize() {
    long cacheSize = 0;
    File appFileDir = new File(AppConstants.APP_DIR_PATH);
    if (appFileDir.exists()) {
      cacheSize += FileUtils.getFileTotalSize(appFileDir);
    }

    File tmpFileDir = new File(AppConstants.TMP_PATH);
    if (tmpFileDir.exists()) {
      cacheSize += FileUtils.getFileTotalSize(tmpFileDir);
    }
    return cacheSize;
  }

  /**
   * Counts direct entries only. An unreadable directory or a null listing gives 0. When hidden
   * entries are excluded, names starting with "." are skipped; getFileName returns a bare name
   * unchanged, because lastIndexOf gives -1 and substring starts at 0.
   */
  public static long countChildren(File dir, boolean contains_hidden) {
    long count = 0;
    if (dir.canRead()) {
      String[] children = dir.list();
      if (children != null) {
        if (!contains_hidden) {
          int persent = 0;
          for (String name : children) {
            if (!getFileName(name).startsWith(".")) {
              persent++;
            }
          }
          return persent;
        }
        count = children.length;
      }
    }
    return count;
  }

  /**
   * Finds the MediaStore video row whose _data equals path exactly, then fetches its thumbnail of
   * kind savatype. Returns null when there is no cursor, no matching row, or a null id.
   * Long.parseLong throws if the stored id is not numeric.
   */
  private static Bitmap getVideoThumbnail(Context context, String path, int savatype) {
    Bitmap bmp = null;
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
            "title", "_id", "_display_name", MediaStore.Video.Media.DATA }, "_data = ? ",
        new String[] { path }, null);
    if (cursor != null) {
      if (cursor.getCount() == 0) {
        cursor.close();
        return null;
      }
      cursor.moveToFirst();
      String videoId = cursor.getString(cursor.getColumnIndex("_id"));
      if (videoId == null) {
        cursor.close();
        return null;
      }
      cursor.close();
      long videoIdLong = Long.parseLong(videoId);
      try {
        bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoIdLong,
            savatype, opt);
      } finally {
        // The first request only fills the bounds, because inJustDecodeBounds is true, and gives
        // outHeight. This second request decodes with inSampleSize set to outHeight / 200,
        // truncated, with a floor of 1. Example: outHeight 900 gives ratio 4, a quarter-size
        // decode; outHeight 150 gives 0, which becomes 1. Running in finally means this decode
        // still happens if the first call throws.
        opt.inJustDecodeBounds = false;
        int ratio = (int) (opt.outHeight / 200.0F);
        opt.inSampleSize = ratio <= 0 ? 1 : ratio;
        bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                videoIdLong, savatype, opt);
      }
      return bmp;
    }
    return bmp;
  }

  /**
   * The bitmap takes the drawable's intrinsic size. It uses ARGB_8888 unless the drawable reports
   * itself opaque, in which case it uses RGB_565 (no alpha, 2 bytes per pixel). A drawable with no
   * intrinsic size reports -1, and Bitmap.createBitmap rejects sizes that are not positive.
   */
  private static Bitmap drawableToBitmap(Drawable drawable) {
    Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888: Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * No extension gives the default icon. An extension of exactly "apk" (case-sensitive, so "APK"
   * goes to the last branch) loads the package's own icon, falling back to the iapk resource; SDK
   * version 7 always gets the default icon. Every other extension maps to a resource through
   * FileTypeResolver.getIconRes.
   */
  public static Bitmap getFileIcon(String path) {
    Bitmap rtn = null;
    String ext = extractExtension(path);
    Context ctx = QihooApplication.getAppContext();
    Resources res = ctx.getResources();
    if (TextUtils.isEmpty(ext)) {
      rtn = BitmapFactory.decodeResource(res, R.drawable.default_fileicon);
    } else if ("apk".equals(ext)) {
      if (AndroidUtils.getSdkVersion() == 7) {
        rtn = BitmapFactory.decodeResource(res, R.drawable.default_fileicon);
      } else {
        Drawable apkIcon = FileUtils.getApkIcon(path);
        if (apkIcon != null) {
          rtn = drawableToBitmap(apkIcon);
        } else {
          rtn = BitmapFactory.decodeResource(res, R.drawable.iapk);
        }
      }
    } else {
      rtn = BitmapFactory.decodeResource(res, FileTypeResolver.getIconRes(ext));
    }
    return rtn;
  }

  /**
   * Same two-step lookup as the video thumbnail, against the MediaStore images table using the
   * application context; returns null when no row or id matches.
   */
  public static Bitmap getImageThumbnail(String path, int savatype) {
    Bitmap bmp = null;
    Context context = QihooApplication.getAppContext();
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;
    Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "title", "_id",
                    "_display_name", MediaStore.Images.Media.DATA }, "_data = ? ",
            new String[] { path }, null);
    if (cursor != null) {
      if (cursor.getCount() == 0) {
        cursor.close();
        return null;
      } else {
        cursor.moveToFirst();
        String imageId = cursor.getString(cursor.getColumnIndex("_id"));
        if (imageId == null) {
          cursor.close();
          return null;
        } else {
          cursor.close();
          long imageIdLong = Long.parseLong(imageId);
          try {
            bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageIdLong,
                savatype, opt);
          } finally {
            // Measures first, then decodes again with inSampleSize = outHeight / 200 (at least 1);
            // for example, outHeight 600 gives a one-third scale decode.
            opt.inJustDecodeBounds = false;
            int ratio = (int) (opt.outHeight / 200.0F);
            opt.inSampleSize = ratio <= 0 ? 1 : ratio;
            bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageIdLong,
                    savatype, opt);
          }
        }
      }
    }
    return bmp;
  }

  /**
   * Builds the DecimalFormat pattern: roundVal 2 gives "##0.00" and roundVal 3 gives "##0.000",
   * while 0 or less gives "##0" for whole numbers only.
   */
  private static String buildDecimalPattern(int roundVal) {
    String patternString = "";
    if (roundVal <= 0) {
       patternString = "##0";
    } else {
      patternString = "##0.";
      for (int i = 0; i < roundVal; ++i) {
        patternString += "0";
      }
    }
    return patternString;
  }

  /**
   * Fixed at two decimal places; for example, 1536 bytes gives "1.50KB".
   */
  public static String formatSize(long size) {
    return FileUtils.formatSizeWithDigits(size, 2);
  }

  /**
   * Negative sizes give "0." followed by roundVal zeros and "B", so -5 with 2 digits gives
   * "0.00B". Other sizes switch unit at 1024, 1024² and 1024³, dividing by the matching binary
   * factor. Examples with 2 digits: 500 gives "500.00B", and 1536 gives 1.5, which becomes
   * "1.50KB". GB is the largest unit, so 2 TiB prints as "2048.00GB". DecimalFormat uses the
   * default locale's symbols, so the decimal separator can be a comma.
   */
  public static String formatSizeWithDigits(long size, int roundVal) {
    if (size < 0) {
      String zeroString = "0.";
      for (int i = 0; i < roundVal; ++i) {
        zeroString += "0";
      }
      return zeroString + "B";
    } else {
      DecimalFormat decimalFormat = new DecimalFormat(buildDecimalPattern(roundVal));
      String sizeText;
      if (size < 1024L) {
        sizeText = decimalFormat.format(roundOneDecimal(size)) + "B";
      } else if (size < 1048576L) {
        sizeText = decimalFormat.format(roundOneDecimal(size / (1024.0))) + "KB";
      } else if (size < 1073741824L) {
        sizeText = decimalFormat.format(roundOneDecimal(size / (1048576.0))) + "MB";
      } else {
        sizeText = decimalFormat.format(roundOneDecimal(size / (1073741824.0))) + "GB";
      }
      return sizeText;
    }
  }

  /**
   * managedQuery ties the cursor's lifetime to the activity, which is why it is not closed here.
   * Returns "" when the cursor is null or has no rows. getColumnIndexOrThrow throws
   * IllegalArgumentException if the provider has no _data column.
   */
  public static String getPathFromUri(Activity act, Uri uri) {
    String queryPath = "";
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = null;
    cursor = act.managedQuery(uri, proj, null, null, null);
    if (cursor != null) {
      int column_index = 0;
      column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      if (cursor.moveToFirst()) {
        queryPath = cursor.getString(column_index);
      }
    }
    return queryPath;
  }

  /**
   * Returns "" for a null or missing file. Bytes are decoded with the platform default charset
   * through readStreamToString.
   */
  public static String readFileToString(File source) {
    String rtn = "";
    if (source != null && source.exists()) {
      try {
        // The stream is closed by readStreamToString once reading ends.
        InputStream is = new FileInputStream(source);
        rtn = readStreamToString(is);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return rtn;
  }

  /**
   * Buffers the whole stream in memory, 1 KB per read, then decodes it with the platform default
   * charset. The stream is always closed, because closeQuietly runs in finally even after an
   * IOException. In that case the error is printed and "" is returned.
   */
  private static String readStreamToString(InputStream is) {
    String rtn = "";
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    byte[] bt = new byte[1024];
    int count = -1;
    try {
      while ((count = is.read(bt)) != -1) {
        bao.write(bt, 0, count);
      }
      bao.close();
      is.close();
      rtn = bao.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      closeQuietly(is);
    }
    return rtn;
  }

  /**
   * Null is ignored, and an IOException from close is printed rather than thrown, so this can run
   * in a finally block without hiding the exception already in flight.
   */
  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  /**
   * Neither stream is closed here; the caller owns both, as copyFile shows by closing them itself.
   * The target is flushed once, after the last write.
   */
  public static void copyStream(InputStream source, OutputStream target) throws IOException {
    long longCount = -1;
    if (longCount >= 0) {
      byte[] buffer = new byte[BUFFER_SIZE];
      long count = 0;
      int n = 0;
      n = Math.min(-1, BUFFER_SIZE);
      while ((n = source.read(buffer, 0, n)) != -1) {
        if (count + n > longCount) {
          target.write(buffer, 0, (int) (longCount - count));
          break;
        }
        target.write(buffer, 0, n);
        count += n;
      }
    } else {
      byte[] buffer = new byte[BUFFER_SIZE];
      int n = 0;
      // Reads up to BUFFER_SIZE bytes per call and writes exactly the count read, so a short final
      // read is not padded; the loop ends only at end of stream (-1).
      while ((n = source.read(buffer)) != -1) {
        target.write(buffer, 0, n);
      }
    }
    target.flush();
  }

  /**
   * Wraps a single file in a one-item FileItem list and hands it to openFiles; a null file gives
   * false.
   */
  private static boolean openFile(Context ctx, File file) {
    boolean isSuccessful = true;
    if (file == null) {
      isSuccessful = false;
    } else {
      ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
      FileItem item = new FileItem(file);
      fileItems.add(item);
      isSuccessful = FileUtils.openFiles(ctx, fileItems);
    }
    return isSuccessful;
  }

  /**
   * Returns false when ShareIntentBuilder gives no intent or no activity can handle it. The flag
   * is set to true before startActivity, so the catch is what turns a failed launch back to false.
   * Exceptions other than ActivityNotFoundException reach the caller.
   */
  public static boolean openFiles(Context ctx, ArrayList<FileItem> files) {
    boolean isSuccessful = false;
    Intent shareIntent = ShareIntentBuilder.createShareIntent(files);
    if (shareIntent != null ) {
      try {
        isSuccessful = true;
        ctx.startActivity(shareIntent);
      } catch (ActivityNotFoundException ex) {
        isSuccessful = false;
      }
    }
    return isSuccessful;
  }

  /**
   * Uses the whole URI string as a file path, so only a URI whose text is a bare directory path,
   * such as "/sdcard/Music", gives true; a null or empty URI gives false.
   */
  private static boolean isDirectoryUri(Uri uri) {
    boolean rtnVal = false;
    if (uri != null) {
      String uriStr = uri.toString();
      if (!TextUtils.isEmpty(uriStr)) {
        rtnVal = new File(uriStr).isDirectory();
      }
    }
    return rtnVal;
  }

  /**
   * Returns false when the source is null or missing, or the target is null. If the target name is
   * taken, the next free numbered name is used, so an existing "a.txt" leads to "a(1).txt".
   * Missing parent directories are created first, and a failed mkdirs gives false. Otherwise the
   * result is whatever renameTo reports.
   */
  public static boolean renameFile(File oldFil, File newFile) {
    boolean result = false;
    if (oldFil != null && oldFil.exists()) {
      if (newFile != null) {
        if (newFile.exists()) {
          newFile = new File(FileUtils.getUniqueFileName(newFile.getAbsolutePath()));
        }
        if (!newFile.getParentFile().exists()) {
          File file = new File(newFile.getParent());
          if (!file.mkdirs()) {
            return result;
          }
        }
        return oldFil.renameTo(newFile);
      }
    }
    return result;
  }

  /**
   * Empty text or an empty path gives false without touching the disk. Otherwise the file and its
   * parents are created, then overwritten from the start, since FileOutputStream truncates. Text
   * is encoded with the platform default charset. Returns true only when the write path reached
   * its end without an IOException.
   */
  public static boolean writeStringToFile(String buff, String targetFile) {
    boolean result = false;
    if (TextUtils.isEmpty(targetFile) || TextUtils.isEmpty(buff)) {
      return result;
    } else {
      FileUtils.createFile(targetFile);
    }
    try {
      File file = new File(targetFile);
      FileOutputStream fos = new FileOutputStream(file);
      try {
        fos.write(buff.getBytes());
        fos.flush();
        fos.close();
      } finally {
        closeQuietly(fos);
      }
      result = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Only entries that are existing directories count. A separator is appended before the prefix
   * test, so "/sdcard/Music" does not claim "/sdcard/Music2/x". A path equal to the directory
   * itself, with no trailing separator, is not counted as under it. Both sides are resolved with
   * SdCardUtils.toRealPath inside isPathPrefix.
   */
  public static boolean isUnderAnyDirectory(ArrayList<String> dirs, String sourcePath) {
    if (dirs == null || dirs.isEmpty() || TextUtils.isEmpty(sourcePath)) {
      return false;
    }
    for (String dir : dirs) {
      File f = new File(dir);
      if (f.isDirectory() && isPathPrefix(f.getAbsolutePath() + File.separator, sourcePath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same separator-guarded prefix test, using each item's getYunFile().name as the path; there is
   * no check that the directory exists locally.
   */
  private static boolean isUnderAnyYunDirectory(List<YunFileItem> dirs, String sourcePath) {
    if (dirs == null || dirs.isEmpty() || sourcePath == null) {
      return false;
    }
    for (YunFileItem dir : dirs) {
      File f = new File(dir.getYunFile().name);
      if (isPathPrefix(f.getAbsolutePath() + File.separator, sourcePath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds File.length for each existing path. A directory's own length is whatever the filesystem
   * reports, not the size of its contents. A null list throws NullPointerException.
   */
  public static long totalFileLength(List<String> fileList) {
    long totalFileSizeByte = 0;
    for (String path : fileList) {
      File f = new File(path);
      if (f.exists()) {
        totalFileSizeByte += f.length();
      }
    }
    return totalFileSizeByte;
  }

  /**
   * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone, with a new
   * formatter per call so no SimpleDateFormat instance is shared between threads.
   */
  public static String formatDate(long curTime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    return sdf.format(new Date(curTime));
  }

  /**
   * Returns the text after the last dot of the file's name, so "a.tar.gz" gives "gz". Returns null
   * when there is no dot or the only dot is first, as in ".bashrc". A trailing dot, as in "note.",
   * gives "".
   */
  public static String getFileExtension(File f) {
    String rtn_ext = null;
    if (f != null) {
      String filename = f.getName();
      int dot = filename.lastIndexOf(".");

      if ((dot >0) && (dot <= filename.length() - 1)) {
        rtn_ext = filename.substring(dot + 1);
      }
    }
    return rtn_ext;
  }

  /**
   * filePath is relative to the APK's assets root; an asset that cannot be opened gives "".
   */
  public static String readAssetFile(String filePath) {
    String rtn_value = "";
    AssetManager am = QihooApplication.getAppContext().getAssets();
    try {
      rtn_value = readStreamToString(am.open(filePath));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return rtn_value;
  }

  /**
   * Long.parseLong accepts only a plain decimal integer string, and anything else throws
   * NumberFormatException.
   */
  private static String formatSizeFromString(String size, int roundVal) {
    return FileUtils.formatSizeWithDigits(Long.parseLong(size), roundVal);
  }

  /**
   * Creates or truncates targetFile and copies every byte; both streams are closed in finally once
   * copyStream has been entered.
   */
  private static void copyFile(File sourceFile, File targetFile) throws IOException {
    InputStream source = null;
    OutputStream target = null;
    source = new FileInputStream(sourceFile);
    target = new FileOutputStream(targetFile);
    try {
      FileUtils.copyStream(source, target);
    } finally {
      FileUtils.closeQuietly(source);
      FileUtils.closeQuietly(target);
    }
  }

  /**
   * Always returns false.
   */
  private static boolean isFeatureDisabled() {
    return false;
  }

  /**
   * Identical strings short-circuit to true. Otherwise both are resolved through
   * SdCardUtils.toRealPath, so two spellings of the same storage location compare equal. An empty
   * or null argument gives false.
   */
  public static boolean isSamePath(String path1, String path2) {
    boolean samePath = false;
    if (!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
      if (path1.equals(path2)) {
        return true;
      } else {
        samePath = SdCardUtils.toRealPath(path1).equals(SdCardUtils.toRealPath(path2));
      }
    }
    return samePath;
  }

  /**
   * Reduces a path to its last segment first, so dots in directory names are ignored. For example,
   * "/a.b/readme" gives null and "/x/photo.JPG" gives "JPG", with case kept. A leading-dot name
   * gives null, the same as getFileExtension.
   */
  public static String extractExtension(String path) {
    String rtn = null;
    if (!TextUtils.isEmpty(path)) {
      if (path.indexOf(File.separator) >= 0) {
        path = FileUtils.getFileName(path);
      }
      int dot = path.lastIndexOf(".");
      if ((dot >0) && (dot <= path.length() - 1)) {
        rtn = path.substring(dot + 1);
      }
    }
    return rtn;
  }

  /**
   * Deletes the app and temp directories, clears the download database when the stored user qid
   * parses to a value above 0, then loads or refreshes the shared volume list. Long.valueOf throws
   * NumberFormatException if the qid is not numeric.
   */
  private static void refreshBrowseCategories() {
    File appfile = new File(AppConstants.APP_DIR_PATH);
    if (appfile.exists()) {
      deleteDirectory(appfile);
    }

    File tmpfile = new File(AppConstants.TMP_PATH);
    if (tmpfile.exists()) {
      deleteDirectory(tmpfile);
    }

    if (Long.valueOf(UserHelper.getUserQid()) > 0) {
      DownloadDbHelper.getInstance().clearAll();
    }
    // The first call creates the list; later calls call ensureFingerprint and then refreshStats on
    // each existing volume in place.
    if (BrowseCategoryFragment.storageVolumes == null) {
      BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
    } else {
      SdCardUtils.ensureFingerprint();
      for (StorageVolume sv : BrowseCategoryFragment.storageVolumes) {
        sv.refreshStats();
      }
    }
  }

  /**
   * Hidden if the platform says so or the name starts with ".", which covers Unix-style hidden
   * names either way.
   */
  public static boolean isHiddenFile(File file) {
    return file.isHidden() || file.getName().startsWith(".");
  }

  /**
   * sourcePath has AppConstants.RECYCLE_BIN_PATH appended before testing. Then strElement matches
   * when it starts with that string, or when strElement plus a separator equals it, ignoring case.
   * A null sourcePath gives false; a null strElement with a non-null sourcePath throws.
   */
  public static boolean isChildPath(String strElement, String sourcePath) {
    boolean isChildPath = false;
    if (sourcePath != null) {
      sourcePath = sourcePath + AppConstants.RECYCLE_BIN_PATH;
      if (strElement.startsWith(sourcePath) || sourcePath.equalsIgnoreCase(strElement + File.separator)) {
        isChildPath = true;
      }
    }
    return isChildPath;
  }

  /**
   * Expects a directory path that ends in a separator. It drops the last character, then keeps
   * everything up to and including the previous separator. So "/a/b/" gives "/a/" and "/a/" gives
   * "/". A value with no earlier separator, such as "a/", gives "" because lastIndexOf returns -1,
   * which becomes 0. Null or empty input gives "".
   */
  public static String getParentDirectory(String browserDir) {
    String parentDir = "";
    if (browserDir != null && browserDir.length() > 0) {
      browserDir = browserDir.substring(0, browserDir.length() - 1);
      int index = browserDir.lastIndexOf(File.separator);
      index = index + 1;
      parentDir = browserDir.substring(0, index);
    }
    return parentDir;
  }

  /**
   * Climbs from fromFile's parent, deleting each ancestor while it is empty. It stops at the first
   * one that is non-empty, unlistable or undeletable, or at the filesystem root. fromFile itself
   * is never deleted here.
   */
  public static void deleteEmptyParents(File fromFile) {
    File parent;
    while ((parent = fromFile.getParentFile()) != null && parent.list() != null
        && parent.list().length == 0 && parent.delete()) {
        fromFile = parent;
    }
  }

  /**
   * Compares the real-path forms from SdCardUtils.toRealPath with a plain startsWith, so callers
   * add the separator themselves; empty or null input gives false.
   */
  private static boolean isPathPrefix(String prefix, String sourcePath) {
    boolean isPathPrefix = false;
    if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(sourcePath)) {
      return isPathPrefix;
    }
    prefix = SdCardUtils.toRealPath(prefix);
    sourcePath = SdCardUtils.toRealPath(sourcePath);
    isPathPrefix = sourcePath.startsWith(prefix);
    return isPathPrefix;
  }

  /**
   * Checks run in order and the first failure wins: 101 for missing, 102 for unreadable, 103 for
   * not a directory, and 110 for a readable directory.
   */
  public static int getFileStatusCode(File path) {
    if (!path.exists()) {
      return 101;
    } else if (!path.canRead()) {
      return 102;
    } else if (!path.isDirectory()) {
      return 103;
    }
    return 110;
  }

  /**
   * Returns the name of the immediate parent folder, so "/sdcard/DCIM/a.jpg" gives "DCIM". The
   * path needs at least one separator; empty input gives "".
   */
  public static String getParentName(String path) {
    String rtn = "";
    if (TextUtils.isEmpty(path)) {
      return rtn;
    }
    try {
      path = path.substring(0, path.lastIndexOf(File.separator));
      rtn = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return rtn;
  }

  /**
   * Recursively adds the lengths of regular files; directory entries themselves add nothing. A
   * plain file or an unlistable directory returns f.length() directly.
   */
  public static long getFileTotalSize(File f) {
    long size = 0;
    File[] flist = f.listFiles();
    if (flist == null) {
      return f.length();
    }
    for (int i = 0, count = flist.length; i < count; i++) {
      if (flist[i].isDirectory()) {
        size = size + getFileTotalSize(flist[i]);
      } else {
        size = size + flist[i].length();
      }
    }
    return size;
  }

  /**
   * Returns the text after the last separator. A string without one comes back whole, and a
   * trailing separator gives "".
   */
  public static String getFileName(String path) {
    String rtn = "";
    if (TextUtils.isEmpty(path)) {
      return rtn;
    }
    try {
      rtn = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return rtn;
  }

  /**
   * Cuts at the last dot anywhere in the string, so "a.tar.gz" gives "a.tar" and ".bashrc" gives
   * "". getUniqueFileName calls this only after extractExtension found a dot in the last segment,
   * so there the cut always falls inside the file name.
   */
  public static String removeExtension(String fileName) {
    String result = fileName;
    if (fileName == null || fileName.length() <= 0) {
      return result;
    }
    int index = fileName.lastIndexOf('.');
    if (index >= 0 && index < fileName.length()) {
      result = fileName.substring(0, index);
    }
    return result;
  }

  /**
   * Empties the directory depth-first, then deletes it if it is writable. result ends true only
   * when that final delete succeeds; otherwise it holds the last subdirectory's result. The
   * outcomes of single file deletes are ignored. Any exception is printed and gives false.
   */
  public static boolean deleteDirectory(File dir) {
    boolean result = false;
    try {
      if (dir != null && dir.exists()) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
          File item = files[i];
          if (item.isDirectory())
            result = deleteDirectory(item);
          else
            item.delete();
        }
        if (dir.canWrite() && dir.delete()) {
          result = true;
        }
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns a string resource id describing the problem, or 0 when the name is acceptable. Empty
   * gives name_cant_empty, and a trailing "." gives name_illegal. A name of 255 or more UTF-8
   * bytes gives name_too_long; for example, 85 three-byte CJK characters make exactly 255. Any of
   * | / \ * < > ? " : gives name_illegal.
   */
  public static int checkFileNameError(String name) {
    int errorMessageId = R.string.name_illegal;
    if (TextUtils.isEmpty(name)) {
      errorMessageId = R.string.name_cant_empty;
    } else if (!name.endsWith(".")) {
      try {
        if (name.getBytes("UTF-8").length >= 255) {
          return R.string.name_too_long;
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return errorMessageId;
      }
      boolean containsIllegalChar = name.contains("|")
                                    || name.contains("/")
                                    || name.contains("\\")
                                    || name.contains("*")
                                    || name.contains("<")
                                    || name.contains(">")
                                    || name.contains("?")
                                    || name.contains("\"")
                                    || name.contains(":");
      if (containsIllegalChar) {
        errorMessageId = R.string.name_illegal;
      } else {
        errorMessageId = 0;
      }
    }
    return errorMessageId;
  }

  /**
   * False when the file is missing or delete fails; non-empty directories always fail. Any
   * exception, including the NullPointerException from a null argument, also gives false.
   */
  public static boolean deleteFile(File fil) {
    boolean result = false;
    try {
      if (fil.exists()) {
        result = fil.delete();
      }
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  /**
   * Entries that are not writable are skipped, along with their whole subtree. The results of
   * child deletes are not checked, so the final delete of a directory succeeds only if every child
   * really went. A null, missing or read-only root gives false at once.
   */
  public static boolean deleteFileTree(File file) {
    boolean canDeleteFile = false;
    if (file == null || !file.exists() || !file.canWrite()) {
      return canDeleteFile;
    }
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files == null) {
        return canDeleteFile;
      }
      for (File item : files) {
        if (item.canWrite()) {
          if (item.isDirectory()) {
            deleteFileTree(item);
          } else {
            deleteFile(item);
          }
        }
      }
    }
    canDeleteFile = deleteFile(file);
    return canDeleteFile;
  }

  /**
   * The UTF-8 length limit (under 255 bytes) applies to the whole argument, but the character
   * check applies only to the last segment, so separators in the directory part do not fail it.
   * Names starting with ".." are rejected. Unlike checkFileNameError, a trailing dot is allowed;
   * for example, "/sdcard/a:b" is invalid.
   */
  public static boolean isValidFileName(String fileName) {
    boolean isValidName = false;
    if (!TextUtils.isEmpty(fileName)) {
      try {
        if (fileName.getBytes("UTF-8").length >= 255) {
          return isValidName;
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return isValidName;
      }
      String name = FileUtils.getFileName(fileName);
      if (!(name.contains("|") || name.contains("/") || name.contains("\\") || name.contains("*")
          || name.contains("<") || name.contains(">") || name.contains("?") || name.contains("\"") ||
          name.contains(":")) && !name.startsWith("..")) {
        isValidName = true;
      }
    }
    return isValidName;
  }

  /**
   * Same recursive sum as getFileTotalSize, but walks with list(); an unlistable directory counts
   * 0 rather than its own length.
   */
  private static Long computeFileSize(File file) {
    Long size = 0L;
    if (file.isDirectory()) {
      String[] lists = file.list();
      if (lists != null) {
        for (String child : lists) {
          size += computeFileSize(new File(file, child));
        }
      } else {
        return size;
      }
    } else {
      size = file.length();
    }
    return size;
  }

  /**
   * Decides by extension alone, lower-cased with Locale.ROOT so the result does not depend on the
   * device locale; the file's content is never read.
   */
  public static boolean isImageFile(String path) {
    boolean isimg = false;
    String ext = extractExtension(path);
    if (TextUtils.isEmpty(ext)) {
      return isimg;
    }
    ext = ext.toLowerCase(Locale.ROOT);
    String[] exts = { "jpg", "jpeg", "png", "gif", "bmp", "ico" };
    for (String e : exts) {
      if (e.equals(ext)) {
        isimg = true;
        break;
      }
    }
    return isimg;
  }

  /**
   * A free path comes back unchanged, and empty input gives "". Otherwise numbers from 1 up are
   * tried until one does not exist. With an extension, "/d/a.txt" gives "/d/a(1).txt". A trailing
   * separator, "/d/x/", gives "/d/x(1)/", and a bare name, "/d/x", gives "/d/x(1)". Each attempt
   * starts from the original path, so the suffixes replace each other rather than pile up.
   */
  public static String getUniqueFileName(String path) {
    String newfile = "";
    if (TextUtils.isEmpty(path)) {
      return newfile;
    } else {
      newfile = path;
    }
    File file = new File(path);
    if (file.exists()) {
      String ext = extractExtension(path);
      int i = 1;
      do {
        if (ext != null) {
          newfile = removeExtension(path) + "(" + i + ")." + ext;
        } else if (path.endsWith(File.separator)) {
          newfile = path.substring(0, path.length() - 1) + "(" + i + ")" + File.separator;
        } else {
          newfile = path + "(" + i + ")";
        }
        file = new File(newfile);
        i++;
      } while (file.exists());
    }
    return newfile;
  }

  /**
   * True when a regular file already exists or createNewFile succeeds. An existing directory gives
   * false, because it passes the outer test but never reaches createNewFile. The mkdirs result is
   * ignored, and a path with no parent makes getParentFile null and throws.
   */
  private static boolean createFileIfNotExists(File file) {
    boolean isFileCreated = false;
    if (file.exists() && !file.isDirectory()) {
      isFileCreated = true;
    } else {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        try {
          isFileCreated = file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return isFileCreated;
  }

  /**
   * Removes the MediaStore row whose _data equals path, ignoring case through COLLATE NOCASE, from
   * the table chosen by the extension's category. Returns the number of rows deleted. Returns -1
   * for OTHER, for any category besides image, audio or video, or when the provider throws.
   */
  public static int deleteMediaRecord(String path) {
    int effectRow = -1;
    String ext = FileUtils.extractExtension(path);
    FileCategory2 category = FileTypeResolver.getCategory(ext);
    if (category != FileCategory2.OTHER) {
      try {
        ContentResolver resolver = QihooApplication.getAppContext().getContentResolver();
        if (category == FileCategory2.IMAGE) {
          effectRow = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              MediaStore.Images.ImageColumns.DATA + "=? COLLATE NOCASE", new String[] { path });
        } else if (category == FileCategory2.AUDIO) {
          effectRow = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
              MediaStore.Audio.AudioColumns.DATA + "=? COLLATE NOCASE", new String[] { path });
        } else if (category == FileCategory2.VIDEO) {
          effectRow = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              MediaStore.Video.VideoColumns.DATA + "=? COLLATE NOCASE", new String[] { path });
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return effectRow;
  }

  /**
   * Skips any path with a hidden segment ("/." anywhere in it) and any missing file. Only image,
   * audio and video categories are inserted, each into its own external table, with path, size,
   * display name and the parent folder name.
   */
  public static void insertMediaRecord(String path) {
    if (path.contains("/.")) {
      return;
    }
    File f = new File(path);
    if (!f.exists()) {
      return;
    }
    FileCategory2 category = FileTypeResolver.getCategory(f);
    if (category == FileCategory2.IMAGE || category == FileCategory2.AUDIO
        || category == FileCategory2.VIDEO) {
      ContentResolver resolver = QihooApplication.getAppContext().getContentResolver();
      ContentValues values = new ContentValues();
      if (category == FileCategory2.IMAGE) {
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                FileUtils.getParentName(path));
        // DATE_ADDED is stored in seconds since the epoch, hence the division of milliseconds by
        // 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / (1000));
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else if (category == FileCategory2.AUDIO) {
        // IS_MUSIC = 1 lists the file as music; the title is the file name without its extension,
        // and the album is the parent folder name.
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        values.put(MediaStore.Audio.AudioColumns.TITLE, FileUtils.removeExtension(f.getName()));
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, FileUtils.getParentName(path));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / (1000));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      } else if (category == FileCategory2.VIDEO) {
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, FileUtils.getParentName(path));
        values.put(MediaStore.Video.VideoColumns.ALBUM, FileUtils.getParentName(path));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / (1000));
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
  }

  // maps a real path to the path shown under the "my phone" root
  public static String toPhoneDisplayPath(String path) {
    // Null or empty input gives null. The volume whose path equals the found root has that root
    // replaced by the display root plus its label. If path does not start with the stored root,
    // the link form from SdCardUtils.toLinkPath is tried, and then that form with its first "/mnt"
    // removed. Paths on no known volume get the fallback display prefix put in front; the display
    // root itself is returned unchanged.
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    String volumeRoot = SdCardUtils.findVolumeRoot(path);
    for (StorageVolume sv : BrowseCategoryFragment.storageVolumes) {
      if (volumeRoot != null && volumeRoot.equals(sv.path)) {
        if (!path.startsWith(volumeRoot)) {
          volumeRoot = SdCardUtils.toLinkPath(volumeRoot);
          if (!path.startsWith(volumeRoot)) {
            volumeRoot = volumeRoot.replaceFirst("/mnt", "");
          }
        }
        path = "我的手机/" + sv.label + File.separator + path.replaceFirst(volumeRoot, "");
        return path;
      }
    }
    if (!"我的手机/".equals(path)) {
      path = "我的手机/系统目录" + path;
    }
    return path;
  }

  // maps a path shown under the "my phone" root back to the real path
  /**
   * The real folder path of a path, display paths ("我的手机/...") included, ending in a separator.
   */
  public static String toDirectory(String path) {
    // An empty path is not absolute and maps to null, so endsWith then throws
    // NullPointerException; null input throws at startsWith.
    String dir = path.startsWith("/") ? path : fromPhoneDisplayPath(path);
    return dir.endsWith(File.separator) ? dir : dir + File.separator;
  }

  /**
   * The inverse of toPhoneDisplayPath. The volume list is loaded on first use. The first volume
   * whose display prefix (display root + label + separator) starts the path supplies sv.path, and
   * the rest of the path is appended to it directly. Otherwise only the first fallback prefix is
   * removed, so a real path without it passes through unchanged. Empty input gives null.
   */
  public static String fromPhoneDisplayPath(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    if (BrowseCategoryFragment.storageVolumes == null) {
      BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
    }
    for (StorageVolume sv : BrowseCategoryFragment.storageVolumes) {
      String volumeRoot = "我的手机/" + sv.label + File.separator;
      if (path.startsWith(volumeRoot)) {
        path = sv.path + path.replaceFirst(volumeRoot, "");
        return path;
      }
    }
    path = path.replaceFirst("我的手机/系统目录", "");
    return path;
  }

  /**
   * True when the directory already exists or mkdirs succeeds. A regular file at the path gives
   * false, and exceptions from mkdirs are swallowed as false.
   */
  public static boolean createDirectory(String path) {
    boolean directoryCreated = false;
    File file = new File(path);
    if (file.exists() && file.isDirectory()) {
      directoryCreated = true;
      return directoryCreated;
    } else if (file.exists() == false) {
      try {
        directoryCreated = file.mkdirs();
      } catch (Exception e) {}
    }
    return directoryCreated;
  }

  /**
   * Empty or null path gives false; otherwise the result of createFileIfNotExists, which also
   * makes missing parent folders.
   */
  public static boolean createFile(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    return createFileIfNotExists(file);
  }

  /**
   * Lists the ancestor directories of an absolute path, each with a trailing "/", excluding "/"
   * and the last segment. For "/a/b/c.txt", split gives ["", "a", "b", "c.txt"], and indexes 1 to
   * 2 build "/a/" and "/a/b/". A trailing "/" drops the last empty segment, so "/a/b/" gives only
   * "/a/". A relative "a/b" gives an empty list.
   */
  public static List<String> getParentPaths(String path) {
    ArrayList<String> parentPaths = new ArrayList<String>();
    if (TextUtils.isEmpty(path)) {
      return parentPaths;
    }
    String[] segments = path.split("/");
    String parentPath = "/";
    for (int i = 1, size = segments.length - 1; i < size; i++) {
      parentPath += (segments[i] + "/");
      parentPaths.add(parentPath);
    }
    return parentPaths;
  }

  /**
   * Counts regular files only. Missing paths and empty or unlistable directories count 0, unlike
   * countFilesRecursive. Example: a directory with one file and one empty subdirectory gives 1
   * here but 2 there.
   */
  public static int countFileEntries(String path) {
    int count = 0;
    File f = new File(path);
    if (!f.exists()) {
      return count;
    }
    if (!f.isDirectory()) {
      return ++count;
    }
    String[] lists = f.list();
    if (lists == null) {
      return count;
    }
    if (lists.length > 0) {
      for (String item : lists) {
        count += countFileEntries(f.getAbsolutePath() + File.separator + item);
      }
    }
    return count;
  }

  /**
   * Collects the absolute paths of all regular files below path, depth-first in list() order,
   * which the platform does not guarantee. A file path gives itself, and directories never appear
   * in the result.
   */
  public static List<String> listFilePaths(String path) {
    List<String> files = new ArrayList<String>();
    if (TextUtils.isEmpty(path)) {
      return files;
    }
    File f = new File(path);
    if (!f.exists()) {
      return files;
    }
    if (!f.isDirectory()) {
      files.add(f.getAbsolutePath());
    } else {
      String[] lists = f.list();
      if (lists == null) {
        return files;
      }
      if (lists.length != 0) {
        for (String item : lists) {
          String itemPath = f.getAbsolutePath() + File.separator + item;
          if (new File(itemPath).isDirectory()) {
            files.addAll(listFilePaths(itemPath));
          } else {
            files.add(itemPath);
          }
        }
      }
    }
    return files;
  }

  /**
   * Same result as getFileTotalSize on a File; a plain file or unlistable directory returns its
   * own length.
   */
  public static long getDirectorySize(String path) {
    File f = new File(path);
    File[] flist = f.listFiles();
    if (flist == null) {
      return f.length();
    }
    long size = 0;
    for (int i = 0, len = flist.length; i < len; i++) {
      if (flist[i].isDirectory()) {
        size = size + FileUtils.getFileTotalSize(flist[i]);
      } else {
        size = size + flist[i].length();
      }
    }
    return size;
  }

  /**
   * Returns false when the path is missing or cannot be deleted, with the same rules as
   * deleteFile.
   */
  public static boolean deleteFileByPath(String path) {
    File f = new File(path);
    return FileUtils.deleteFile(f);
  }

  /**
   * Parses the archive without installing it. sourceDir and publicSourceDir are pointed at the
   * archive so loadIcon reads resources from that file. Returns null for a missing or unparsable
   * archive, for any exception, or when decoding the icon runs out of memory.
   */
  private static Drawable getApkIcon(String apkPath) {
    if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
      return null;
    }
    try {
      PackageManager pm = QihooApplication.getAppContext().getPackageManager();
      PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
      if (info != null) {
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        try {
          return appInfo.loadIcon(pm);
        } catch (OutOfMemoryError err) {
          return null;
        }
      }
    } catch (Exception err) {
      return null;
    }
    return null;
  }

  /**
   * True only for an existing directory; empty or null input gives false.
   */
  private static boolean isDirectoryPath(String path) {
    return TextUtils.isEmpty(path) ? false : new File(path).isDirectory();
  }

  /**
   * Tests only a leading "."; a null name throws NullPointerException.
   */
  private static boolean isHiddenName(String name) {
    return name.startsWith(".");
  }

  /**
   * True when any path segment starts with "."; insertMediaRecord uses the same "/." test to skip
   * hidden media.
   */
  public static boolean containsHiddenSegment(String path) {
    return path.contains("/.");
  }
}
