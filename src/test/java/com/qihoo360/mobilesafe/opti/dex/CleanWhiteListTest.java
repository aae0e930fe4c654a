package com.qihoo360.mobilesafe.opti.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user white list behind the authorization check: the engine's UserBWListAdapter is created
 * directly and used through the host's IUserBWList, as CleanConfig.getUserBWListImpl hands it out.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanWhiteListTest {

    /** A new engine process: BwListManager is a process-wide single instance. */
    private static IUserBWList newEngine(Context context) throws Exception {
        Field instance = BwListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return new UserBWListAdapter(context);
    }

    private static UserBWRecord record(String packageName, int flag) {
        UserBWRecord record = new UserBWRecord();
        record.packageName = packageName;
        record.flag = flag;
        return record;
    }

    private static Integer flagOf(IUserBWList list, String packageName) {
        for (UserBWRecord record : list.getList()) {
            if (record.packageName.equals(packageName)) {
                return record.flag;
            }
        }
        return null;
    }

    @Test
    public void whiteListKeepsAnAddedEntry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IUserBWList list = newEngine(context);
        assertTrue(list.getList().isEmpty());

        list.addRecord(record("com.example.keep", 0));
        list.save();
        assertEquals(Integer.valueOf(0), flagOf(list, "com.example.keep"));

        // Saved encrypted: the file holds no plain "name=flag" line.
        File saved = context.getFileStreamPath("o_c_spu_ex.dat");
        assertTrue(saved.isFile());
        assertFalse(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("com.example.keep"));

        // A new instance reads it back from the file.
        assertEquals(Integer.valueOf(0), flagOf(newEngine(context), "com.example.keep"));
    }

    @Test
    public void addingToASavedListKeepsItsEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IUserBWList first = newEngine(context);
        first.addRecord(record("com.example.keep", 0));
        first.save();

        // A later run adds one more and removes nothing: the saved entry stays.
        IUserBWList second = newEngine(context);
        second.addRecord(record("com.example.clean", 1));
        second.save();

        IUserBWList third = newEngine(context);
        assertEquals(Integer.valueOf(0), flagOf(third, "com.example.keep"));
        assertEquals(Integer.valueOf(1), flagOf(third, "com.example.clean"));

        // Removing before the list was read also works on the saved list.
        IUserBWList fourth = newEngine(context);
        fourth.removeRecord(record("com.example.keep", 0));
        fourth.save();
        assertNull(flagOf(newEngine(context), "com.example.keep"));
        assertEquals(Integer.valueOf(1), flagOf(newEngine(context), "com.example.clean"));
    }
}
