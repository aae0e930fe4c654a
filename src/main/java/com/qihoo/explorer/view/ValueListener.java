/*
 * Receives the value SeekBarDialog reports on OK or back.
 */
package com.qihoo.explorer.view;

public interface ValueListener {

    public void onValueSelected(int value);
}
