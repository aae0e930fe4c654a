/*
 * Rebuilds ProcessSelection objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays for them.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Parcel;
import android.os.Parcelable;

final class ProcessSelectionCreator implements Parcelable.Creator<ProcessSelection> {

	@Override
	public ProcessSelection createFromParcel(Parcel source) {
		return new ProcessSelection(source);
	}

	@Override
	public ProcessSelection[] newArray(int size) {
		return new ProcessSelection[size];
	}
}
