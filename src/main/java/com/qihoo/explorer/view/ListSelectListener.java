/*
 * Receives the text of the row tapped in ListDialog.
 */
package com.qihoo.explorer.view;

public interface ListSelectListener {

    void onItemSelected(String text);
}
