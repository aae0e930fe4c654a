/*
 * Single no-argument callback that MessageDialog fires when its OK button is pressed.
 */
package com.qihoo.explorer.view;

public interface ConfirmListener2 {

    void onConfirm();
}
