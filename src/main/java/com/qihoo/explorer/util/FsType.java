/*
 * File system types, matched by exact enum name against mount line tokens.
 */
package com.qihoo.explorer.util;

public enum FsType{
    vfat,// fat
    exfat,
    ext4,
    fuse,
    sdcardfs,
    texfat
}
