package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Public-field holder for one folder. checked starts at 0 and fileList at null.
 */
public class FolderInfo {
    public String name;
    public String dirPath;
    public int status;
    public int checked = 0;
    public int count;
    public int size;
    public ArrayList<FileItem2> fileList;
}
