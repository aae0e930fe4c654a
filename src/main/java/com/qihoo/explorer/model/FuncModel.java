/*
 * Immutable entry pairing a CategoryType with its display name, icon value and position;
 * getPosition returns the idx given to the constructor.
 */
package com.qihoo.explorer.model;

import com.qihoo.explorer.constants.CategoryType;

public class FuncModel {
	private CategoryType mFuncName;
	private String mDisplayName;
	private int mIcon;
	private int mIdx;

	public FuncModel(int icon, String displayName, CategoryType functionName, int idx) {
		this.mIdx = idx;
		this.mIcon = icon;
		this.mDisplayName = displayName;
		this.mFuncName = functionName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public CategoryType getFunctionName() {
		return mFuncName;
	}

	public int getIcon() {
		return mIcon;
	}

	public int getPosition() {
		return mIdx;
	}

}
