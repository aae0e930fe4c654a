/*
 * Receives the path that the completion dialog asks to open.
 */
package com.qihoo.explorer.view;

public interface JumpListener {
    void onJump(String path);
}
