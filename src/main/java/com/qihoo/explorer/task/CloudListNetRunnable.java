/*
 * Fetches preview URLs for a list of nids, applies them to the cached children of folderPath, and
 * reports to a CloudListNetTask's handler. When at least one child matched, it posts 22304 with
 * the updated list, writes the URLs to the database, and posts 22312. When nothing matched, or the
 * fetch returned null, it posts 22313. Each message carries messageId as arg2.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.YunFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class CloudListNetRunnable implements Runnable {
    final CloudListNetTask owner;
    /**
     * This raw list is passed unchanged to CloudApi.getPreviewUrls.
     */
    private final ArrayList nids;
    /**
     * messageId is whatever id the caller supplies; CloudListNetTask.startThumbLoad passes its
     * taskId argument.
     */
    private final int messageId;
    private final String folderPath;

    CloudListNetRunnable(CloudListNetTask task, ArrayList list, int messageId, String folderPath) {
        this.owner = task;
        this.nids = list;
        this.messageId = messageId;
        this.folderPath = folderPath;
    }

    @Override
    public final void run() {
        boolean hasUpdate = false;
        HashMap<String, String> serverImageMap = CloudApi.getPreviewUrls(nids);
        if (serverImageMap != null) {
            // The children are read from the database after the fetch, and the new thumbs are set
            // on these objects.
            List<YunFileItem> fileList = CloudListDatabase.getInstance().listChildren(folderPath);
            for (YunFileItem item : fileList) {
                String nid = item.getYunFile().nid;
                // The response is keyed by nid, so only children whose nid appears in it get a new
                // thumb.
                if (serverImageMap.containsKey(nid)) {
                    hasUpdate = true;
                    String thumbPath = serverImageMap.get(nid);
                    item.getYunFile().thumb = thumbPath;
                }
            }

            if (hasUpdate) {
                HashMap<String, List<YunFileItem>> listData = new HashMap<String, List<YunFileItem>>();
                listData.put(folderPath, fileList);
                // The updated list goes out before updateThumbs writes the URLs, and 22312 follows
                // the write.
                owner.handler.obtainMessage(22304, -1, messageId, listData).sendToTarget();
                CloudListDatabase.getInstance().updateThumbs(serverImageMap);
                owner.handler.obtainMessage(22312,
                        -1, messageId, folderPath).sendToTarget();
            } else {
                owner.handler.obtainMessage(22313,
                        -1, messageId, folderPath).sendToTarget();
            }
        } else {
            owner.handler.obtainMessage(22313,
                    -1, messageId, folderPath).sendToTarget();
        }
    }
}
