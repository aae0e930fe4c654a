/*
 * Callback for ConfirmDialog: onConfirm for the OK button, onCancel for cancel.
 */
package com.qihoo.explorer.view;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
