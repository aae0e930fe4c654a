/*
 * Holds only an empty private method and does nothing else.
 */
package com.qihoo.explorer.debug;

public final class Placeholder {
    private static void doNothing() {
    }
}
