package com.qihoo.explorer.view;

import com.qihoo.explorer.config.FileCategory2;

/**
 * Receives the category picked in FuncManageDialog; it is only called with a non-null category.
 */
public interface FuncSelectListener {

    void onFuncSelected(FileCategory2 category);
}
