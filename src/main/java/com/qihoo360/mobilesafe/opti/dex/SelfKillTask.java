/*
 * Kills the current process when run; DirCleaner starts it on a new thread once its pending list
 * is empty.
 */
package com.qihoo360.mobilesafe.opti.dex;

class SelfKillTask implements Runnable {
    final DirCleaner owner;

    SelfKillTask(DirCleaner cleaner) {
        owner = cleaner;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
