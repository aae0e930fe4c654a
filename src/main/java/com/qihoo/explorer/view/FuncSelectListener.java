/*
 * Receives the category tapped in FuncManageDialog, called before the dialog dismisses.
 */
package com.qihoo.explorer.view;

import com.qihoo.explorer.constants.CategoryType;

public interface FuncSelectListener {

    void onFuncSelected(CategoryType category);
}
