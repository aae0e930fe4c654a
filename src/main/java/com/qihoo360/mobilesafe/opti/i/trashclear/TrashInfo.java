/*
 * Carries one trash item between plug-in and host as a Parcelable. writeToParcel writes each field
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Adding, removing or moving a field means changing both methods together; otherwise
 * every later field reads the wrong bytes.
 */
package com.qihoo360.mobilesafe.opti.i.trashclear;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条垃圾信息，由清理插件产生、在插件与宿主之间传递.
 * bundle 中的 "subList" 为子项列表 (ArrayList&lt;TrashInfo&gt;)，"overlapPath" 为与之重叠的上级路径.
 */
public class TrashInfo implements Parcelable {

	/** 垃圾类型, 如 33 卸载残留, 34 安装包, 321 应用缓存, 322 系统缓存. */
	public int type;
	public long size;
	public int count;
	public boolean isSelected;
	public boolean isInWhiteList;
	public String path;
	public String desc;
	public String packageName;
	public int clearType;
	public String clearAdvice;
	public Bundle bundle = new Bundle();

	public TrashInfo() {
	}

	TrashInfo(Parcel parcel) {
		type = parcel.readInt();
		size = parcel.readLong();
		count = parcel.readInt();
		// Booleans travel as ints, 1 or 0. Any nonzero value reads back as true.
		isSelected = parcel.readInt() != 0;
		isInWhiteList = parcel.readInt() != 0;
		path = parcel.readString();
		desc = parcel.readString();
		packageName = parcel.readString();
		clearType = parcel.readInt();
		clearAdvice = parcel.readString();
		// Passing this class's loader lets the bundle unparcel TrashInfo objects stored inside it,
		// such as the "subList" entries.
		bundle = parcel.readBundle(TrashInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeLong(size);
		parcel.writeInt(count);
		parcel.writeInt(isSelected ? 1 : 0);
		parcel.writeInt(isInWhiteList ? 1 : 0);
		parcel.writeString(path);
		parcel.writeString(desc);
		parcel.writeString(packageName);
		parcel.writeInt(clearType);
		parcel.writeString(clearAdvice);
		parcel.writeBundle(bundle);
	}

	public static final Creator<TrashInfo> CREATOR = new Creator<TrashInfo>() {
		@Override
		public TrashInfo createFromParcel(Parcel parcel) {
			return new TrashInfo(parcel);
		}

		@Override
		public TrashInfo[] newArray(int size) {
			return new TrashInfo[size];
		}
	};

	@Override
	public String toString() {
		// Prints only type, size, path and desc; the other fields are left out.
		return "TrashInfo [type=" + type + ", size=" + size + ", path=" + path + ", desc=" + desc + "]";
	}
}
