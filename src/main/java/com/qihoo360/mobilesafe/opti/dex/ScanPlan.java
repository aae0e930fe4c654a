package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Public-field holder. All list fields start as null until assigned. As a rule of the trash
 * database: label is its name, files its path digests, children its folders, flag its flags.
 */
public class ScanPlan {
    public int id;
    public int category;
    public int type;
    public int flag;
    public int index;
    public int level;
    public String label;
    public String summary;
    public ArrayList<String> packageNames;
    public String path;
    public ArrayList<String> paths;
    public ArrayList<FileItem2> files;
    public ArrayList<FolderInfo> children;
}
