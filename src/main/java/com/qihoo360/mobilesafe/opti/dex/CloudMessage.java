package com.qihoo360.mobilesafe.opti.dex;

/**
 * One cloud query exchange as the native side frames it: a flag, the local block and the block
 * sent to (or received from) the server.
 */
public class CloudMessage {

    public boolean flag;

    public byte[] localData;

    public byte[] payload;
}
