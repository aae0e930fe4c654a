package com.qihoo.explorer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ListSelectListener;

/**
 * Builds a VIEW intent whose MIME type comes from the label the user picked.
 */
final class FileOpenListener
  implements ListSelectListener
{
  private final String anyType;
  private final String audioType;
  private final Context context;
  private final Uri fileUri;
  private final String imageType;
  private final String textType;
  private final String videoType;

  /**
   * Each label is matched with equals against the string passed to onItemSelected.
   */
  FileOpenListener(String textLabel, Uri paramUri, String audioLabel, String videoLabel, String imageLabel, String anyLabel, Context paramContext)
  {
    this.textType = textLabel;
    this.fileUri = paramUri;
    this.audioType = audioLabel;
    this.videoType = videoLabel;
    this.imageType = imageLabel;
    this.anyType = anyLabel;
    this.context = paramContext;
  }

  @Override
  public final void onItemSelected(String paramString)
  {
    Intent localIntent = new Intent("android.intent.action.VIEW");
    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, required when the context is not an Activity.
    localIntent.addFlags(268435456);
    // A choice that matches no label leaves the intent with neither data nor type.
    if (this.textType.equals(paramString))
      localIntent.setDataAndType(this.fileUri, "text/*");
    else if (this.audioType.equals(paramString))
      localIntent.setDataAndType(this.fileUri, "audio/*");
    else if (this.videoType.equals(paramString))
      localIntent.setDataAndType(this.fileUri, "video/*");
    else if (this.imageType.equals(paramString))
      localIntent.setDataAndType(this.fileUri, "image/*");
    else if (this.anyType.equals(paramString))
      localIntent.setDataAndType(this.fileUri, "*/*");
    try
    {
      this.context.startActivity(localIntent);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // Shown when no installed app handles the URI and type. The toast uses the application
      // context, not the stored one.
      AndroidUtils.showToast(QihooApplication.getAppContext(), R.string.err_norelatedapp);
    }
  }
}
