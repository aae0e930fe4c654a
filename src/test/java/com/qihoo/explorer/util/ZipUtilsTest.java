package com.qihoo.explorer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsOneFileUnderItsBareNameAndReplacesAnOldArchive() throws Exception {
        File log = tmp.newFile("crash.log");
        byte[] content = "line one\nline two\n".getBytes("UTF-8");
        Files.write(log.toPath(), content);
        File zip = new File(tmp.getRoot(), "out/sub/crash.zip");

        assertTrue(ZipUtils.zipFile(log, zip));
        assertTrue(ZipUtils.zipFile(log, zip));

        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("crash.log", entry.getName());
            assertArrayEquals(content, in.readAllBytes());
            assertNull(in.getNextEntry());
        }
    }

    @Test
    public void refusesAMissingSource() {
        assertFalse(ZipUtils.zipFile(new File(tmp.getRoot(), "none"), new File(tmp.getRoot(), "a.zip")));
    }
}
