/*
 * Reads and writes the file list display mode, List or BigGrid, as a numeric string under the
 * "list_show_type" key in CommonPreferences; the default "0" maps to List.
 */
package com.qihoo.explorer.model;

import com.qihoo.explorer.config.CommonPreferences;

public class FileShowStyle {

    public enum Type {
        List,
        BigGrid
    }

    public static boolean checkCurShowIsList() {
        return checkCurShowIsList(getCurShowStyleIdx());
    }

    public static boolean checkCurShowIsList(int type) {
        return type == getIdxByType(Type.List);
    }

    public static Type getCurShowStyle() {
        return getTypeByIdx(getCurShowStyleIdx());
    }


    public static int getCurShowStyleIdx() {
        // A stored value that isn't a number makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(CommonPreferences.getInstance().getString("list_show_type", "0"));
    }


    public static int getIdxByType(Type type) {
        if(type == Type.BigGrid) {
            return 1;
        }
        return 0;
    }

    /**
     * Only 1 maps to BigGrid; 0 and any other index fall back to List.
     */
    public static Type getTypeByIdx(int idx) {
        if(idx == 1) {
            return Type.BigGrid;
        }
        return Type.List;
    }

    public static void setCurShowStyle(Type type) {
        setCurShowStyle(getIdxByType(type));
    }


    public static void setCurShowStyle(int idx) {
        CommonPreferences.getInstance().putString("list_show_type", String.valueOf(idx));
    }
}
