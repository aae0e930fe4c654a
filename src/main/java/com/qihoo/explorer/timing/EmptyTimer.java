/*
 * Declares a final class whose only member is an empty private static method.
 */
package com.qihoo.explorer.timing;

public final class EmptyTimer {
    private static void noOp() {
    }
}
