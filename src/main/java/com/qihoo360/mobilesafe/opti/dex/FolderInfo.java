package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Public-field holder for one folder. checked starts at 0 and fileList at null. As a rule folder,
 * fileList holds its path digests.
 */
public class FolderInfo {
    public String name;
    public String dirPath;
    public int status;
    public int checked = 0;
    public int count;
    public int size;
    public ArrayList<FileItem2> fileList;
    public String summary;
    public int category;
    public int level;
    public int descriptionKey;
    public int deepLevel;
    public int clearFlag;
}
