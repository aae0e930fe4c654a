/*
 * Holds a single debug switch, set permanently to false.
 */
package com.qihoo.explorer;

public final class DebugFlags {
    public static final boolean DEBUG = false;
}
