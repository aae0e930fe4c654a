/*
 * One listing entry decoded from the native blob; type 1 means a directory and 0 a file.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class FileEntry {
  public String path;
  public int type;
  public long size;
  public long time;

  public boolean isDirectory() {
    return type == 1;
  }

  public boolean isFile() {
    return type == 0;
  }
}
