/*
 * Holds a saved list scroll state; -1 in a field means unset.
 */
package com.qihoo.explorer.util;

public final class ScrollPosition {
    public int position = -1;
    public int offset = -1;
    public float scale = -1f;
}
