/*
 * Callback pair for the two outcomes of a confirmation dialog.
 */
package com.qihoo.explorer;

public interface ConfirmAction {
    void confirm();

    void cancel();
}
