/*
 * Tracks which file items are selected and reports changes to one SelectionCallback. The set is
 * read directly or inverted: after selectAll it is emptied and flagged inverted, so items in it
 * count as deselected. startSelection and endSelection send codes 1 and 2 only when the active
 * state actually changes; selectAll always sends 3.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.model.FileItem;

import java.util.HashSet;
import java.util.Set;

public final class SelectionManager {
    private boolean invertedSelection;
    private Set<FileItem> selectedItems;
    private int totalCount;
    private boolean selectionActive;
    private boolean autoExit;
    private SelectionCallback listener;
    public static final int MODE_ENTER = 1;
    public static final int MODE_EXIT = 2;
    public static final int MODE_SELECT_ALL = 3;
    private static final String TAG = "SelectionManager";

    public SelectionManager() {
        autoExit = true;
        selectedItems = new HashSet();
        // -1 marks the total item count as unknown; selectAll resets it to this.
        totalCount = -1;
    }

    private void setAutoExit(boolean flag) {
        autoExit = flag;
    }

    public final void setListener(SelectionCallback actionlistener) {
        listener = actionlistener;
    }

    private boolean isItemSelected(FileItem fileitem) {
        // XOR with the inverted flag: normally being in the set means selected, and after
        // selectAll it means deselected.
        return invertedSelection ^ selectedItems.contains(fileitem);
    }

    private void toggleItem(FileItem fileitem) {
        if (selectedItems.contains(fileitem)) {
            selectedItems.remove(fileitem);
        } else {
            // Adding an item enters selection mode first if it is not active yet.
            startSelection();
            selectedItems.add(fileitem);
        }
        int count = selectedItems.size();
        if (invertedSelection) {
            // While inverted, the selected count is the total minus the set size; with a total of
            // 10 and 3 items in the set, count is 7.
            count = totalCount - count;
        }
        if (count == totalCount) {
            selectAll();
        }
        if (listener != null) {
            SelectionCallback actionlistener = listener;
            boolean inverted = invertedSelection;
            selectedItems.contains(fileitem);
            actionlistener.onSelectionChange();
        }
        // Once nothing is selected and autoExit is true (the default), the mode ends, which clears
        // the set and sends code 2.
        if (count == 0 && autoExit) {
            endSelection();
        }
    }

    private boolean isInverted() {
        return invertedSelection;
    }

    private int getTotalCount() {
        return totalCount;
    }

    private int getSelectedCount() {
        int count = selectedItems.size();
        return invertedSelection ? totalCount - count : count;
    }

    public final boolean isSelectionActive() {
        return selectionActive;
    }

    public final void startSelection() {
        if (!selectionActive) {
            selectionActive = true;
            if (listener != null) {
                SelectionCallback actionlistener = listener;
                actionlistener.onSelectionModeChange(1);
            }
        }
    }

    public final void selectAll() {
        invertedSelection = true;
        selectedItems.clear();
        totalCount = -1;
        startSelection();
        if (listener != null) {
            SelectionCallback actionlistener = listener;
            actionlistener.onSelectionModeChange(3);
        }
    }

    public final void clearSelection() {
        // endSelection resets state only when a selection is active, so the next two lines also
        // clear it when it is not.
        endSelection();
        invertedSelection = false;
        selectedItems.clear();
    }

    public final void endSelection() {
        if (selectionActive) {
            selectionActive = false;
            invertedSelection = false;
            selectedItems.clear();
            if (listener != null) {
                SelectionCallback actionlistener = listener;
                actionlistener.onSelectionModeChange(2);
            }
        }
    }
}
