/*
 * Empty final class annotated to target Android API level 9.
 */
package com.qihoo.explorer.cpu;

import android.annotation.TargetApi;

@TargetApi(9)
public final class CpuApiCompat {
}
