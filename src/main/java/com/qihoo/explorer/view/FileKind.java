/*
 * Defines three constants, FILE, FOLDER and ALBUM, that label an entry's kind.
 */
package com.qihoo.explorer.view;

public enum FileKind {
    FILE,
    FOLDER,
    ALBUM
}
