/*
 * Callback that is handed an open file channel after its lock is held.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.nio.channels.FileChannel;

interface ChannelCallback {
    public void onChannel(FileChannel channel);
}
