/*
 * Lock callback for readPrimary: it stores the locked channel's text, read through the reader,
 * into slot 0 of the caller's array.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.nio.channels.FileChannel;

class PrimaryReadCallback
        implements LockedChannelCallback
{
    private final String[] result;
    final LockedFileReader reader;

    PrimaryReadCallback(LockedFileReader reader, String[] result)
    {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void onLocked(FileChannel channel) {
        result[0] = reader.readChannel(channel);
    }
}
