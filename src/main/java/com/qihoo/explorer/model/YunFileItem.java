/*
 * Wraps a YunFile with a selection flag and a childNodeHash string; the one-argument constructor
 * starts unselected with an empty hash.
 */
package com.qihoo.explorer.model;

import com.qihoo.yunpan.sdk.android.http.model.YunFile;

public class YunFileItem {
    private boolean mSelected;
    /**
     * These fields are public, so yunFile can be replaced directly as well as through setYunFile.
     */
    public String childNodeHash;
    public YunFile yunFile;

    public YunFileItem(YunFile yunFile) {
        this (yunFile, false, "");
    }

    public YunFileItem(YunFile yunFile, boolean selected, String childNodeHash) {
        this.yunFile = yunFile;
        this.mSelected = selected;
        this.childNodeHash = childNodeHash;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public YunFile getYunFile() {
        return yunFile;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public void setYunFile(YunFile yunFile) {
        this.yunFile = yunFile;
    }
}
