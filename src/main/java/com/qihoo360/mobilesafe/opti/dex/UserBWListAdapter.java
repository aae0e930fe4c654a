/*
 * Implements IUserBWList over the BwListManager singleton. Records of type 6 go to the user white
 * list that ProtectedRule checks. Other types become ProcessSelection flags, which
 * UserSelectionRule reads through getUserSelection. Changes stay in the store until save() writes
 * them with saveSpuFile.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserBWListAdapter implements IUserBWList {
    private static final String TAG = UserBWListAdapter.class.getSimpleName();
    private BwListManager store;
    private Context context;

    public UserBWListAdapter(Context context) {
        this.context = context;
        store = BwListManager.getInstance(context);
    }

    /**
     * Builds records only from getBlockedPackages, so white-list entries are not listed and each
     * record's type keeps its default.
     */
    public List<UserBWRecord> getList() {
        Map<String, Integer> map = store.getBlockedPackages();
        UserBWRecord record;
        List<UserBWRecord> allRecords = new ArrayList<UserBWRecord>();
        for (String pkg : map.keySet()) {
            record = new UserBWRecord();
            record.packageName = pkg;
            record.flag = map.get(pkg);
            allRecords.add(record);
        }
        return allRecords;
    }

    public void addRecord(UserBWRecord ubr) {
        if (6 == ubr.type) {
            store.addUserWhite(ubr.packageName);
        } else {
            ProcessSelection info = new ProcessSelection();
            info.packageName = ubr.packageName;
            // Any flag other than 0 is stored as 1; for example a flag of 5 becomes 1, which
            // UserSelectionRule later turns into result 5.
            info.userSelection = ubr.flag == 0 ? 0 : 1;
            store.putFlag(info);
        }
    }

    public void removeRecord(UserBWRecord ubr) {
        if (6 == ubr.type) {
            store.removeUserWhite(ubr.packageName);
        } else {
            // Removal for non-white-list records goes by package name alone.
            store.removeFlag(ubr.packageName);
        }
    }

    public void save() {
        store.saveSpuFile(context);
    }
}
