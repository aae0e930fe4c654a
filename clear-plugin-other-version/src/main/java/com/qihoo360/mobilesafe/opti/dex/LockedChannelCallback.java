/*
 * Callback that LockedFileReader.readLocked calls with the open channel, and only while it holds
 * the file's lock.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.nio.channels.FileChannel;

abstract interface LockedChannelCallback
{
    public abstract void onLocked(FileChannel channel);
}
