package com.qihoo.explorer.clean;

/**
 * Clears the selected trash on its own thread.
 */
final class CleanTask implements Runnable {

    private final TrashClearActivity activity;

    CleanTask(TrashClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cleaner.clear();
    }
}
