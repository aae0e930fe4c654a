package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

/**
 * Observer of one TrashCleaner.clearTrash run, apart from its progress listener: it is told the
 * items, the root dirs and the move filter (null when files are deleted in place) before the first
 * item is cleared, and the root dirs once the run is over.
 */
interface TrashClearObserver {
    void onCleanStart(List<ScanResult2> items, List<String> dirs, MoveClearFilter helper);

    void onCleanFinished(List<String> dirs);
}
