/*
 * Distinguishes whether a paste copies or moves the selected files.
 */
package com.qihoo.explorer.fragment;

public enum PasteMode {
    Copy,
    Move;

}
