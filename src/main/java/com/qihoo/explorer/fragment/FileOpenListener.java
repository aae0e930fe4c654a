/*
 * Handles the choice in an open-as list. The picked label is compared with the labels given at
 * construction to choose a MIME wildcard, and a VIEW intent for the file's uri is started. If no
 * activity can handle it, a no-related-app toast is shown.
 */
package com.qihoo.explorer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ListSelectListener;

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
  FileOpenListener(String textLabel, Uri uri, String audioLabel, String videoLabel, String imageLabel, String anyLabel, Context context)
  {
    this.textType = textLabel;
    this.fileUri = uri;
    this.audioType = audioLabel;
    this.videoType = videoLabel;
    this.imageType = imageLabel;
    this.anyType = anyLabel;
    this.context = context;
  }

  @Override
  public final void onItemSelected(String label)
  {
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.addFlags(268435456);
    // The first matching label wins. If none match, the intent carries no data or type but is
    // still started.
    if (this.textType.equals(label))
      intent.setDataAndType(this.fileUri, "text/*");
    else if (this.audioType.equals(label))
      intent.setDataAndType(this.fileUri, "audio/*");
    else if (this.videoType.equals(label))
      intent.setDataAndType(this.fileUri, "video/*");
    else if (this.imageType.equals(label))
      intent.setDataAndType(this.fileUri, "image/*");
    else if (this.anyType.equals(label))
      intent.setDataAndType(this.fileUri, "*/*");
    try
    {
      this.context.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      // The toast uses the application context rather than the stored one.
      AndroidUtils.showToast(QihooApplication.getAppContext(), R.string.err_norelatedapp);
    }
  }
}
