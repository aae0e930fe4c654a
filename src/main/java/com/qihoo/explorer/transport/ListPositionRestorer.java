package com.qihoo.explorer.transport;

/**
 * Scrolls the picker list so that row pos sits top pixels below the list's top edge.
 */
final class ListPositionRestorer implements Runnable {

    final SendFileActivity activity;
    private final int position;
    private final int top;

    ListPositionRestorer(SendFileActivity activity, int position, int top) {
        this.activity = activity;
        this.position = position;
        this.top = top;
    }

    @Override
    public final void run() {
        activity.fileList.setSelectionFromTop(position, top);
    }
}
