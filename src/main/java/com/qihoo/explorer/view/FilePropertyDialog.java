/*
 * Shows a full-screen property sheet for a local file or folder or a cloud-drive entry: name,
 * parent path, size, entry count, modification time, read and write flags, and an icon.
 * Constructors either read File metadata or look up the record in CloudListDatabase, then build
 * the views. A SizeCalcThread started during setup computes size and count and posts them to
 * sizeHandler, which fills sizeView and countView on the dialog's thread. Image icons load through
 * AsyncImageLoader, and the two listener classes set iconView when results arrive. Directory paths
 * carry a trailing separator, which later steps test to pick the name, the folder icon and the
 * jump target.
 */
package com.qihoo.explorer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.callback.PathCallback;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.ScrollPosition;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Package-private fields (sizeView, countView, iconView, isDirectory, context, sizeHandler) are
 * used by FileSizeHandler, SizeCalcThread and the two load listeners.
 */
public final class FilePropertyDialog extends Dialog implements View.OnClickListener {
  private final int mode;
  private TextView nameView;
  private TextView pathView;
  TextView sizeView;
  TextView countView;
  private TextView modifyTimeView;
  private TextView readableView;
  private TextView writeableView;

  private Button okButton;
  private Button jumpButton;
  private Button singleButton;

  private LinearLayout doubleChooseLayout;
  private LinearLayout singleChooseLayout;
  ImageView iconView;

  /**
   * 从属性入口传递进来的文件或文件夹路径
   */
  private String filePath;
  private PathCallback pathCallback;

  /**
   * Created during field initialization with Handler's no-argument constructor, so it binds to the
   * Looper of the thread that constructs the dialog, and size results are handled there.
   */
  Handler sizeHandler = new FileSizeHandler(this);
  /**
   * Read by SizeCalcThread on its own thread, so constructors that set it do so before
   * startSizeCalc runs.
   */
  boolean isDirectory = false;
  private AsyncImageLoader thumbnailLoader;
  Context context;

  /**
   * Local variant: name is shown as given, path drives the displayed folder and the icon, and
   * fullPath drives the size thread and the hidden-name check; the read and write rows are hidden
   * and only the single close button is wired.
   */
  public FilePropertyDialog(Context context, String path, String name,
      long lastModified, boolean isDirectory, String fullPath) {
    super(context, R.style.dialog_fullscreen);
    this.context = context;
    mode = 0;

    setContentView(R.layout.dialog_file_property);
    filePath = fullPath;
    this.isDirectory = isDirectory;

    final String fileName;
    if (fullPath.endsWith(File.separator)) {
      fileName = FileUtils.getParentName(fullPath);
    } else {
      fileName = FileUtils.getFileName(fullPath);
    }

    // Started before the size and count views are looked up; see initView for why that order still
    // works.
    startSizeCalc(fullPath, FileSource.Local);

    singleButton = (Button) findViewById(R.id.dialog_single_btn);
    singleButton.setOnClickListener(this);

    final LinearLayout doubleChooseLayout = (LinearLayout) findViewById(R.id.double_choose_layout);
    doubleChooseLayout.setVisibility(View.GONE);

    final LinearLayout singleChooseLayout = (LinearLayout) findViewById(R.id.single_choose_layout);
    singleChooseLayout.setVisibility(View.VISIBLE);

    nameView = (TextView) findViewById(R.id.file_name);
    nameView.setText(name);

    pathView = (TextView) findViewById(R.id.file_path);
    String entity = FileUtils.toPhoneDisplayPath(path);
    pathView.setText(context.getString(R.string.property_path, FileUtils.getParentDirectory(entity)));

    sizeView = (TextView) findViewById(R.id.file_size);
    countView = (TextView) findViewById(R.id.file_count);

    // Placeholder text, replaced when the size thread's message is handled.
    sizeView.setText(context.getString(R.string.property_size, context.getString(R.string.count_size)));

    if (this.isDirectory) {
      countView.setText(context.getString(R.string.property_count, context.getString(R.string.count_size)));
      countView.setVisibility(View.VISIBLE);
    } else {
      countView.setVisibility(View.GONE);
    }

    modifyTimeView = (TextView) findViewById(R.id.file_modify_time);
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        .format(new Date(lastModified));
    modifyTimeView.setText(context.getString(R.string.property_modify, time));

    readableView = (TextView) findViewById(R.id.readable);
    readableView.setVisibility(View.GONE);

    writeableView = (TextView) findViewById(R.id.writeable);
    writeableView.setVisibility(View.GONE);

    iconView = (ImageView) findViewById(R.id.file_icon);
    if (this.isDirectory) {
      iconView.setImageResource(R.drawable.folder);
    } else {
      Bitmap bitmap = FileUtils.getFileIcon(path);
      if (bitmap != null) {
        iconView.setImageBitmap(bitmap);
      }
    }
    // Names starting with a dot get alpha 180 of 255, so hidden entries look dimmed; all others
    // are fully opaque.
    iconView.setAlpha(fileName.startsWith(".") ? 180 : 255);

    applyWindowLayout();
    setCanceledOnTouchOutside(true);
  }

  /**
   * Maps a flag to the localized yes or no string used by the readable and writeable rows.
   */
  private String yesNoText(boolean flag) {
    return flag ? context.getString(R.string.file_yes) : context
        .getString(R.string.file_no);
  }

  /**
   * Sizes the window from AndroidUtils.getDisplayInfo(): its position becomes the width and its
   * offset the height, and the dialog's window animation style is applied.
   */
  private void applyWindowLayout() {
    Window dialogWindow = getWindow();
    dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);

    WindowManager.LayoutParams params = dialogWindow.getAttributes();
    ScrollPosition point = AndroidUtils.getDisplayInfo();
    params.width = point.position;
    params.height = point.offset;
    dialogWindow.setAttributes(params);
  }

  /**
   * 网盘文件属性页面
   */
  public FilePropertyDialog(Context context, String curFilePath) {
    // curFilePath is the remote name that is looked up in CloudListDatabase.
    this(context, curFilePath, FileSource.Cloud);
  }

  /**
   * For Local, a directory gets a trailing separator before initView. For Cloud, the record found
   * by remote name supplies the directory flag and modification time, and initView runs only when
   * such a record exists.
   */
  private FilePropertyDialog(Context ctx, String filePath, FileSource source) {
    super(ctx, R.style.dialog_fullscreen);
    this.context = ctx;
    mode = 0;

    if (FileSource.Local == source) {
      File file = new File(filePath);
      String entity = file.isDirectory()
          ? (file.getAbsolutePath() + File.separator) : filePath;
      long size = file.length();
      long lastModified = file.lastModified();
      boolean readable = file.canRead();
      boolean writeable = file.canWrite();
      initView(entity, lastModified, readable, writeable, null, FileSource.Local);
    } else {
      CloudListDatabase helper = CloudListDatabase.getInstance();
      YunFileItem item = helper.findByRemoteName(filePath);
      if (item != null) {
        YunFile yunFile = item.getYunFile();
        // type 1 marks a directory
        isDirectory = 1 == yunFile.type;

        long size = yunFile.count_size;
        long time = yunFile.modify_time;
        // modify_time is multiplied by 1000 because Date takes milliseconds, so a value of 5
        // becomes 5000; cloud entries always show readable and writeable as yes.
        initView(filePath, time * 1000, true, true, null, FileSource.Cloud);
      }
    }
  }

  /**
   * 本地文件属性页面
   */
  public FilePropertyDialog(Context context, File file) {
    // File metadata is read on the calling thread; File.lastModified returns 0 for a file that
    // does not exist, which formats as the epoch.
    this(context, file.getAbsolutePath(), file.lastModified(), file.canRead(), file.canWrite(), null);
  }

  /**
   * 本地文件属性页面
   */
  public FilePropertyDialog(Context context, File file, PathCallback aPathCallback) {
    // Passing a PathCallback makes initView show the double-choice layout instead of the single
    // one.
    this(context, file.getAbsolutePath(), file.lastModified(), file.canRead(), file
        .canWrite(), aPathCallback);
  }

  @SuppressWarnings("unused")
  private FilePropertyDialog(Context ctx, String filePath, long lastModified,
      boolean readable, boolean writeable, PathCallback aPathCallback) {
    super(ctx, R.style.dialog_fullscreen);
    this.context = ctx;
    mode = 0;
    File file = new File(filePath);
    // A directory gets a trailing separator so that initView picks the folder icon and onClick
    // passes the directory itself to the callback.
    isDirectory = file.isDirectory();
    String entity = isDirectory ? (file.getAbsolutePath() + File.separator) : filePath;
    initView(entity, lastModified, readable, writeable, aPathCallback, FileSource.Local);
  }

  /**
   * Shared builder for the cloud and local constructors. It sets the layout, stores the path and
   * callback, creates a fresh AsyncImageLoader and starts the size thread. It then fills each row
   * and the icon according to source and the trailing-separator rule.
   */
  private void initView(String filePath, long lastModified, boolean readable,
      boolean writeable, PathCallback aPathCallback, final FileSource source) {
    setContentView(R.layout.dialog_file_property);

    this.filePath = filePath;
    pathCallback = aPathCallback;
    thumbnailLoader = new AsyncImageLoader();
    thumbnailLoader.resumeAndEnsurePool();

    final String fileName;
    // A trailing separator marks a directory, so the shown name comes from getParentName instead
    // of getFileName.
    if (filePath.endsWith(File.separator)) {
      fileName = FileUtils.getParentName(filePath);
    } else {
      fileName = FileUtils.getFileName(filePath);
    }

    // The size thread is started before sizeView and countView are assigned. This works because
    // sizeHandler delivers the result on this same thread only after the current call returns, and
    // by then both views are set.
    startSizeCalc(filePath, source);

    okButton = (Button) findViewById(R.id.dialog_ok_btn);
    okButton.setOnClickListener(this);
    jumpButton = (Button) findViewById(R.id.dialog_jump_btn);
    jumpButton.setOnClickListener(this);
    singleButton = (Button) findViewById(R.id.dialog_single_btn);
    singleButton.setOnClickListener(this);

    doubleChooseLayout = (LinearLayout) findViewById(R.id.double_choose_layout);
    singleChooseLayout = (LinearLayout) findViewById(R.id.single_choose_layout);

    // Exactly one of the two button layouts is visible, and the double-choice one only when a
    // callback exists, so pathCallback is non-null whenever that layout shows.
    if (aPathCallback != null) {
      doubleChooseLayout.setVisibility(View.VISIBLE);
      singleChooseLayout.setVisibility(View.GONE);
    } else {
      doubleChooseLayout.setVisibility(View.GONE);
      singleChooseLayout.setVisibility(View.VISIBLE);
    }

    nameView = (TextView) findViewById(R.id.file_name);
    nameView.setText(fileName);

    pathView = (TextView) findViewById(R.id.file_path);
    // Cloud paths are shown in remote form and local ones in phone display form; in both cases the
    // row shows the parent directory of that string.
    String entity = FileSource.Cloud == source ? FileUtils2.toRemotePath(filePath)
        : FileUtils.toPhoneDisplayPath(filePath);
    pathView.setText(context.getString(R.string.property_path, FileUtils.getParentDirectory(entity)));

    sizeView = (TextView) findViewById(R.id.file_size);
    countView = (TextView) findViewById(R.id.file_count);

    // SizeCalcThread reports -1 for cloud directories, so both the size and count rows are hidden
    // for them.
    if (FileSource.Cloud == source && isDirectory) {
      sizeView.setVisibility(View.GONE);
      countView.setVisibility(View.GONE);
    } else {
      sizeView.setText(context.getString(R.string.property_size, context.getString(R.string.count_size)));
      if (isDirectory) {
        countView.setText(context.getString(R.string.property_count, context.getString(R.string.count_size)));
        countView.setVisibility(View.VISIBLE);
      } else {
        countView.setVisibility(View.GONE);
      }
    }

    modifyTimeView = (TextView) findViewById(R.id.file_modify_time);
    // SimpleDateFormat uses the device's default time zone, so the same timestamp can print
    // differently on devices set to different zones.
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModified));
    modifyTimeView.setText(context.getString(R.string.property_modify, time));

    readableView = (TextView) findViewById(R.id.readable);
    readableView.setText(context.getString(R.string.property_isReadable, yesNoText(readable)));

    writeableView = (TextView) findViewById(R.id.writeable);
    writeableView.setText(context.getString(R.string.property_isWriteable, yesNoText(writeable)));

    iconView = (ImageView) findViewById(R.id.file_icon);

    // The folder icon is chosen from the trailing separator, not from isDirectory.
    if (filePath.endsWith(File.separator)) {
      iconView.setImageResource(R.drawable.folder);
    } else if (FileSource.Local == source) {
      // A drawable returned right away is shown now; DrawableLoadListener sets any non-null
      // drawable it receives later.
      boolean isImg = FileUtils.isImageFile(filePath);
      if (!isImg) {
        Bitmap bitmap = FileUtils.getFileIcon(filePath);
        iconView.setImageBitmap(bitmap);
      } else {
        Drawable drawable = thumbnailLoader.loadImageDeferred(
            1000000, filePath, new DrawableLoadListener(this));
        if (drawable != null) {
          iconView.setImageDrawable(drawable);
        }
      }
    } else {
      boolean isImg = FileUtils.isImageFile(filePath);
      if (!isImg) {
        Bitmap bitmap = FileUtils.getFileIcon(filePath);
        iconView.setImageBitmap(bitmap);
      } else {
        // Cloud thumbnails come from the record's thumb field; with no record the icon stays as
        // laid out.
        CloudListDatabase helper = CloudListDatabase.getInstance();
        YunFileItem item = helper.findByRemoteName(filePath);
        if (item != null) {
          YunFile yunFile = item.getYunFile();
          Drawable drawable = thumbnailLoader.loadImageWithCallback(yunFile.thumb, filePath, 2000000,
              new ThumbnailLoadListener(this));
          if (drawable != null) {
            iconView.setImageDrawable(drawable);
          }
        }
      }
    }
    iconView.setAlpha(fileName.startsWith(".") ? 180 : 255);

    applyWindowLayout();
    setCanceledOnTouchOutside(true);
  }

  /**
   * Makes the same icon choice as the non-folder branches of initView for a local or cloud path;
   * thumbnailLoader and iconView must already be set.
   */
  private void loadIcon(String filePath, FileSource source) {
    if (FileSource.Local == source) {
      boolean isImg = FileUtils.isImageFile(filePath);
      if (!isImg) {
        Bitmap bitmap = FileUtils.getFileIcon(filePath);
        iconView.setImageBitmap(bitmap);
      } else {
        Drawable drawable = thumbnailLoader.loadImageDeferred(
            1000000, filePath, new DrawableLoadListener(this));
        if (drawable != null) {
          iconView.setImageDrawable(drawable);
        }
      }
    } else {
      boolean isImg = FileUtils.isImageFile(filePath);
      if (!isImg) {
        Bitmap bitmap = FileUtils.getFileIcon(filePath);
        iconView.setImageBitmap(bitmap);
      } else {
        CloudListDatabase helper = CloudListDatabase.getInstance();
        YunFileItem item = helper.findByRemoteName(filePath);
        if (item != null) {
          YunFile yunFile = item.getYunFile();
          Drawable drawable = thumbnailLoader.loadImageWithCallback(yunFile.thumb, filePath, 2000000,
              new ThumbnailLoadListener(this));
          if (drawable != null) {
            iconView.setImageDrawable(drawable);
          }
        }
      }
    }
  }

  /**
   * Repeats the first constructor's view setup on an existing dialog; here the folder icon follows
   * the isDirectory argument rather than a trailing separator.
   */
  private void initLocalView(String path, String name, long lastModified,
      boolean isDirectory, String fullPath) {
    setContentView(R.layout.dialog_file_property);

    this.filePath = fullPath;
    this.isDirectory = isDirectory;

    final String fileName;
    if (fullPath.endsWith(File.separator)) {
      fileName = FileUtils.getParentName(fullPath);
    } else {
      fileName = FileUtils.getFileName(fullPath);
    }

    startSizeCalc(fullPath, FileSource.Local);

    singleButton = (Button) findViewById(R.id.dialog_single_btn);
    singleButton.setOnClickListener(this);

    LinearLayout doubleChooseLayout = (LinearLayout) findViewById(R.id.double_choose_layout);
    doubleChooseLayout.setVisibility(View.GONE);

    LinearLayout singleChooseLayout = (LinearLayout) findViewById(R.id.single_choose_layout);
    singleChooseLayout.setVisibility(View.VISIBLE);

    nameView = (TextView) findViewById(R.id.file_name);
    nameView.setText(name);

    pathView = (TextView) findViewById(R.id.file_path);
    String entity = FileUtils.toPhoneDisplayPath(path);
    pathView.setText(context.getString(R.string.property_path, FileUtils.getParentDirectory(entity)));

    sizeView = (TextView) findViewById(R.id.file_size);
    countView = (TextView) findViewById(R.id.file_count);

    sizeView.setText(context.getString(R.string.property_size, context.getString(R.string.count_size)));

    if (this.isDirectory) {
      countView.setText(context.getString(R.string.property_count, context.getString(R.string.count_size)));
      countView.setVisibility(View.VISIBLE);
    } else {
      countView.setVisibility(View.GONE);
    }

    modifyTimeView = (TextView) findViewById(R.id.file_modify_time);
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModified));
    modifyTimeView.setText(context.getString(R.string.property_modify, time));

    readableView = (TextView) findViewById(R.id.readable);
    readableView.setVisibility(View.GONE);

    writeableView = (TextView) findViewById(R.id.writeable);
    writeableView.setVisibility(View.GONE);

    iconView = (ImageView) findViewById(R.id.file_icon);
    if (this.isDirectory) {
      iconView.setImageResource(R.drawable.folder);
    } else {
      Bitmap bitmap = FileUtils.getFileIcon(path);
      if (bitmap != null) {
        iconView.setImageBitmap(bitmap);
      }
    }
    iconView.setAlpha(fileName.startsWith(".") ? 180 : 255);

    applyWindowLayout();
    setCanceledOnTouchOutside(true);
  }

  /**
   * Each call starts a new SizeCalcThread, which reads isDirectory and posts one result message to
   * sizeHandler.
   */
  private void startSizeCalc(String filePath, FileSource type) {
    Thread sizeCalc = new SizeCalcThread(this, type, filePath);
    sizeCalc.start();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.dialog_ok_btn:
      dismiss();
      break;
    case R.id.dialog_jump_btn:
      // A file path sends its parent directory, and a directory path, which ends in a separator,
      // is sent unchanged: "/sdcard/DCIM/" stays "/sdcard/DCIM/".
      String path = !filePath.endsWith(File.separator) ? FileUtils.getParentDirectory(filePath) : filePath;
      // pathCallback is null unless one of the callback constructors was used.
      pathCallback.onPath(path);
      dismiss();
      break;
    case R.id.dialog_single_btn:
      dismiss();
      break;
    default:
      break;
    }
  }
}
