package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.ArrayList;

/**
 * Turns the engine's scan results into the TrashInfo the host gets.
 */
public final class TrashInfoConverter {

    private TrashInfoConverter() {
    }

    /**
     * null gives null. The children become the bundle's "subList"; the folder an APK was found in
     * (parentPath) becomes its "overlapPath", so the host does not count it twice. An item the
     * user keeps (ApkCache.resolve gave CLEAR_TYPE_KEEP) is in the white list.
     */
    public static TrashInfo toTrashInfo(ScanResult2 item) {
        if (item == null) {
            return null;
        }
        TrashInfo trashInfo = new TrashInfo();
        trashInfo.type = item.type;
        trashInfo.size = item.size;
        if (item.count > 0) {
            trashInfo.count = (int) item.count;
        } else if (item.filePaths != null) {
            trashInfo.count = item.filePaths.size();
        } else {
            trashInfo.count = (int) item.fileCount;
        }
        trashInfo.isSelected = item.selected;
        trashInfo.isInWhiteList = item.clearType == ApkCache.CLEAR_TYPE_KEEP;
        trashInfo.path = item.path;
        trashInfo.desc = firstText(item.desc, item.title, item.name, item.description);
        trashInfo.packageName = item.packageName;
        trashInfo.clearType = item.clearType;
        trashInfo.clearAdvice = item.warning;
        if (item.parentPath != null) {
            trashInfo.bundle.putString("overlapPath", item.parentPath);
        }
        if (item.children != null && !item.children.isEmpty()) {
            ArrayList<TrashInfo> subList = new ArrayList<TrashInfo>(item.children.size());
            for (ScanResult2 child : item.children) {
                TrashInfo sub = toTrashInfo(child);
                if (sub != null) {
                    subList.add(sub);
                }
            }
            trashInfo.bundle.putParcelableArrayList("subList", subList);
        }
        return trashInfo;
    }

    private static String firstText(String... texts) {
        for (String text : texts) {
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        return null;
    }
}
