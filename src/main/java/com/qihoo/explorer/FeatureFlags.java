/*
 * Holds a single compile-time constant flag, set to true.
 */
package com.qihoo.explorer;

public final class FeatureFlags {

    public static final boolean enabled = true;
}
