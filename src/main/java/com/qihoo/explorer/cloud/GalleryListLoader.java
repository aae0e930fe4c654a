/*
 * Rebuilds the gallery's image list for one cloud folder. It reads the folder's cached entries
 * from CloudListDatabase and sorts them. For each image file it records the name, nid and preview
 * link, and it notes stale preview links and where the opened image sits. The results are swapped
 * into the activity's shared tables on the UI thread, and the loader waits for that before sending
 * 40103, refreshing stale previews and sending 40001. The activity's exiting flag is checked
 * between steps, so a closing screen ends the work early.
 */
package com.qihoo.explorer.cloud;

import android.text.TextUtils;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

final class GalleryListLoader
  implements Runnable
{
  final GalleryActivity activity;
  private final String folderId;

  GalleryListLoader(GalleryActivity activity, String folderId)
  {
    this.activity = activity;
    this.folderId = folderId;
  }

  @Override
  public final void run()
  {
    // The three lookup tables are emptied and refilled together on the UI thread so a reload never
    // mixes entries from an earlier folder.
    final ArrayList<String> paths = new ArrayList<String>();
    final ArrayList<String> keys = new ArrayList<String>();
    final ArrayList<String> previews = new ArrayList<String>();
    // Stays -1 if the opened image's nid is not among the images, so position is then left
    // unchanged.
    int pos = -1;
    List<YunFileItem> fileItems = new ArrayList<YunFileItem>(CloudListDatabase.getInstance().listFolders(this.folderId));
    if (this.activity.exiting)
      return;
    FileUtils2.sortFileLists(fileItems, new ArrayList());

    if (this.activity.exiting)
      return;
    ArrayList<String> nids = new ArrayList<String>();
    String now = AppUtils.formatCurrentTime("yyyyMMdd");
    int i = 0;
    int j = fileItems.size();

    while (i < j)
    {
      if (this.activity.exiting)
        return;
      YunFile yunFile = fileItems.get(i).getYunFile();
      String str = yunFile.nid;
      if (FileUtils.isImageFile(yunFile.getFname()))
      {
        // The three lists grow together, so index k in each of them refers to the same file.
        paths.add(yunFile.name);
        keys.add(str);
        previews.add(yunFile.preview);

        // Preview links not stamped with today's date need to be fetched again
        if ((TextUtils.isEmpty(yunFile.preview)) || (!now.equals(FileUtils2.getDParamFromUrl(yunFile.preview))))
          nids.add(str);

        // pos counts only images, not all of fileItems. If the match is the third image found,
        // paths.size() is 3 and pos becomes 2.
        if (this.activity.imageNid.equals(str))
          pos = (-1 + paths.size());
      }

      ++i;
    }
    final int found = pos;
    FutureTask<Void> publish = new FutureTask<Void>(new Runnable()
    {
      @Override
      public void run()
      {
        activity.previewUrls.clear();
        activity.imagePaths.clear();
        activity.pathToUrlKey.clear();
        for (int k = 0; k < paths.size(); k++)
        {
          activity.imagePaths.add(paths.get(k));
          activity.pathToUrlKey.put(paths.get(k), keys.get(k));
          activity.previewUrls.put(keys.get(k), previews.get(k));
        }
        if (found >= 0)
          activity.position = found;
      }
    }, null);
    this.activity.runOnUiThread(publish);
    try
    {
      // get blocks until the UI thread has run the swap, so the messages below are sent only after
      // the tables are filled. Any failure or interruption ends the load with no message.
      publish.get();
    }
    catch (Exception e)
    {
      return;
    }
    this.activity.handler.sendEmptyMessage(40103);
    this.activity.loadPreviewUrls(nids);

    if (this.activity.exiting)
      return;
    this.activity.handler.sendEmptyMessage(40001);
  }
}
