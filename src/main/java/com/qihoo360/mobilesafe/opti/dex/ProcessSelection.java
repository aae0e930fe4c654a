/*
 * Parcelable pair of a package name and a user selection, where -1 marks no selection. writeFields
 * and readFromParcel must keep the same order, string then int, because a parcel is read back by
 * position. UserBWListAdapter fills userSelection with only 0 or 1.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProcessSelection implements Parcelable {
	public String packageName;
	public int userSelection = -1;

	public ProcessSelection() {
	}

	ProcessSelection(Parcel parcel) {
		readFromParcel(parcel);
	}

	public void readFromParcel(Parcel parcel) {
		this.packageName = parcel.readString();
		this.userSelection = parcel.readInt();
	}

	public void writeFields(Parcel parcel) {
		parcel.writeString(this.packageName);
		parcel.writeInt(this.userSelection);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ProcessSelection> CREATOR = new ProcessSelectionCreator();

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		writeFields(parcel);
	}

	@Override
	public String toString() {
		return "Process [packageName=" + packageName + ", userSelection=" + userSelection
				+ "]";
	}
}
