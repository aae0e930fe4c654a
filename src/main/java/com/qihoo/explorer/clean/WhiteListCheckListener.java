package com.qihoo.explorer.clean;

import android.widget.CompoundButton;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

/**
 * The detail dialog's white-list box: puts the item in (or takes it out of) the user's trash
 * white list of its kind. An item in the white list is not cleared, so it is deselected.
 */
final class WhiteListCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final TrashClearActivity activity;
    private final TrashInfo entry;

    WhiteListCheckListener(TrashClearActivity activity, TrashInfo entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (entry.isInWhiteList == isChecked) {
            return;
        }
        IUserBWList whiteList = com.qihoo.cleandroid.sdk.ClearSdkFactory.createUserBWList(activity.getApplicationContext(), listNumber(entry.type));
        UserBWRecord record = new UserBWRecord();
        record.type = entry.type;
        record.packageName = entry.packageName;
        record.path = entry.path;
        if (isChecked) {
            whiteList.addRecord(record);
        } else {
            whiteList.removeRecord(record);
        }
        whiteList.save();
        entry.isInWhiteList = isChecked;
        if (isChecked) {
            entry.isSelected = false;
        }
        activity.onTrashInfoChanged(entry);
    }

    /**
     * The list numbers of TrashClearWhiteListActivity: 3 APK files, 4 uninstalled residue, 2
     * caches (app caches and ad plug-ins).
     */
    private static int listNumber(int type) {
        switch (type) {
        case 34:
            return 3;
        case 33:
            return 4;
        default:
            return 2;
        }
    }
}
