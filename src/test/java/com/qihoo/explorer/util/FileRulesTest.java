/*
 * Pins, with fixed examples, the helpers that the file jobs rely on: size formatting, name
 * validation, clash numbering, first-match replacement, archive naming and the storage volume
 * list. Each test calls the utilities directly. Only the volume test needs AppHost to set up a
 * card first. The clash test works in a temporary folder that the rule deletes afterwards.
 */
package com.qihoo.explorer.util;

import static org.junit.Assert.assertEquals;


import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size, name, path and volume rules the file jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatsSizesInStepsOf1024() {
        // 1023 stays in bytes because a unit step happens only at 1024. 1536 is 1.5 × 1024, which
        // formatSize shows with two decimals. 2L << 30 is 2 × 2^30, which lands exactly on 2.0 GB.
        // A negative size formats as zero bytes.
        assertEquals("1023.00B", FileUtils.formatSizeWithDigits(1023, 2));
        assertEquals("1.50KB", FileUtils.formatSize(1536));
        assertEquals("2.0GB", FileUtils.formatSizeWithDigits(2L << 30, 1));
        assertEquals("0.00B", FileUtils.formatSizeWithDigits(-5, 2));
    }

    @Test
    public void refusesEmptyIllegalAndOverlongNames() {
        assertEquals(R.string.name_cant_empty, FileUtils.checkFileNameError(""));
        assertEquals(R.string.name_illegal, FileUtils.checkFileNameError("a:b"));
        // A trailing dot is refused like a colon.
        assertEquals(R.string.name_illegal, FileUtils.checkFileNameError("name."));
        char[] cjk = new char[85];
        Arrays.fill(cjk, '文');
        // 85 CJK characters are rejected as too long. The short name below, with a space and
        // digits, returns 0, meaning no error.
        assertEquals(R.string.name_too_long, FileUtils.checkFileNameError(new String(cjk)));
        assertEquals(0, FileUtils.checkFileNameError("报告 2024.txt"));
    }

    @Test
    public void numbersAClashingNameUntilItIsFree() throws Exception {
        File a = tmp.newFile("a.txt");
        tmp.newFile("a(1).txt");
        // Both a.txt and a(1).txt exist, so the counter moves on to 2, placed before the
        // extension.
        assertEquals(new File(tmp.getRoot(), "a(2).txt").getPath(), FileUtils.getUniqueFileName(a.getPath()));
        String dir = tmp.newFolder("d").getPath() + File.separator;
        // A folder path keeps its trailing separator, and the counter goes on the folder name.
        assertEquals(tmp.getRoot().getPath() + File.separator + "d(1)" + File.separator, FileUtils.getUniqueFileName(dir));
        String free = new File(tmp.getRoot(), "b.txt").getPath();
        // A name that is free comes back unchanged.
        assertEquals(free, FileUtils.getUniqueFileName(free));
    }

    @Test
    public void replacesTheFirstMatchOnlyAndLeavesAStringWithoutOne() {
        // Only the leading match is removed; the later "/a/" stays.
        assertEquals("b/a/", StringUtil.replaceFirst("/sd/a/b/a/", "/sd/a/", ""));
        assertEquals("/sd/x/b", StringUtil.replaceFirst("/sd/x/b", "/sd/a/", ""));
    }

    @Test
    public void namesAnArchiveAfterTheFileOrTheFolderOfSeveral() {
        // A single file gives its full name plus .zip, while several files in one folder give that
        // folder's name.
        assertEquals("/sd/a.txt.zip", ArchiveUtils.buildZipFileName("/sd/", new ArrayList<String>(Arrays.asList("/sd/a.txt"))));
        assertEquals("/sd/docs.zip", ArchiveUtils.buildZipFileName("/sd/",
                new ArrayList<String>(Arrays.asList("/sd/docs/a.txt", "/sd/docs/b.txt"))));
    }

    @Test
    public void listsThePrimaryStorageWithItsSizeAsTheOnlyCard() {
        AppHost.card();
        ArrayList<StorageVolume> volumes = SdCardUtils.listVolumes();
        // After the card setup, the primary storage is the only volume, with 8 GiB total and 4 GiB
        // used.
        assertEquals(1, volumes.size());
        assertEquals(AppConstants.ROOT_PATH, volumes.get(0).path);
        assertEquals("存储卡", volumes.get(0).label);
        assertEquals(8L << 30, volumes.get(0).totalBytes);
        assertEquals(4L << 30, volumes.get(0).usedBytes);
    }
}
