/*
 * Receives cleanup items one at a time through a single callback.
 */
package com.qihoo360.mobilesafe.opti.dex;

public interface ItemCallback {
    void onItem(CleanItem cleanItem);
}
