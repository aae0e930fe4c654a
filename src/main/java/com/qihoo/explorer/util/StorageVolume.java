/*
 * Holds one storage volume's path, file system type, label, block-device minor number and byte
 * usage, filled from SdCardUtils.statPath by the public constructor and by refreshStats.
 */
package com.qihoo.explorer.util;

/**
 * A mounted storage volume with its file system type and usage.
 */
public final class StorageVolume{
    public static int KB_SIZE = 1024;

	public FsType fsType;
	public String path;
	public String extraInfo;
	public String label;
	public long usedBytes;
    public long totalBytes;
    public boolean emulated;
    public int minor;

    private StorageVolume(String _path,long _usedBytes,long _totalBytes,int minor){
    	this(_path,_usedBytes, _totalBytes,FsType.vfat,minor);
    }

    private StorageVolume(String _path,long _usedBytes,long _totalBytes,FsType type, int minor){
    	this.path = _path;
    	this.usedBytes = _usedBytes;
    	this.totalBytes = _totalBytes;
    	this.fsType = type;
    	this.emulated = isNonFat(type);
        this.minor = minor;
        extraInfo = "";
    }

    /**
     * Sizes stay 0 when the path does not exist, which listVolumes relies on to skip an absent
     * fuse volume.
     */
    public StorageVolume(String _path,FsType type, int minor){
        this(_path, type, minor, "");
    }

    private StorageVolume(String _path,FsType type, int minor,String extraInfo){

        StorageStats stats = SdCardUtils.statPath(_path);
        if (stats != null) {
            this.usedBytes = stats.usedBytes;
            this.totalBytes = stats.totalBytes;
        }

        this.path = _path;

        this.fsType = type;
        this.emulated = isNonFat(type);
        this.minor = minor;
        this.extraInfo = extraInfo;
    }

    /**
     * Subtracts another path's usage from this volume's figures and records that path in
     * extraInfo.
     */
    private void setExcludePath(String excludePath){
	    StorageStats stats = SdCardUtils.statPath(excludePath);
	    if (stats != null) {
            this.usedBytes -= stats.usedBytes;
            this.totalBytes -= stats.totalBytes;
	    }
    	this.extraInfo = excludePath;
    }

	/**
	 * Only vfat and exfat count as non-emulated; texfat, ext4, fuse and sdcardfs all set emulated.
	 */
	private static boolean isNonFat(FsType f){
        return f !=  FsType.vfat && f != FsType.exfat;
    }

    /**
     * Keeps the previous figures when the path no longer exists.
     */
    public final void refreshStats(){
        StorageStats stats = SdCardUtils.statPath(path);
        if (stats != null) {
            this.usedBytes = stats.usedBytes;
            this.totalBytes = stats.totalBytes;
        }
    }
}
