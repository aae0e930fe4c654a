/*
 * Checks the archive helpers on real temp files. A single file is zipped under its bare name and
 * replaces any old archive, and a missing source is refused. Two multi-file archivers, started
 * with an already-stopped lock, must leave no archive yet still report completion to the listener
 * once each.
 */
package com.qihoo.explorer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.qihoo.explorer.model.OpStatusLock;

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
        // The out/sub folders do not exist yet, so the first call has to create them.
        File zip = new File(tmp.getRoot(), "out/sub/crash.zip");

        assertTrue(ZipUtils.zipFile(log, zip));
        // Zipping twice to the same target must still yield a single entry, so the old archive is
        // replaced rather than added to.
        assertTrue(ZipUtils.zipFile(log, zip));

        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry = in.getNextEntry();
            // The entry has only the file name, without its folder, and the same bytes, with no
            // entry after it.
            assertEquals("crash.log", entry.getName());
            assertArrayEquals(content, in.readAllBytes());
            assertNull(in.getNextEntry());
        }
    }

    @Test
    public void refusesAMissingSource() {
        assertFalse(ZipUtils.zipFile(new File(tmp.getRoot(), "none"), new File(tmp.getRoot(), "a.zip")));
    }

    /**
     * A zip cancelled while its files were still being counted: the task's lock is already stopped
     * when the archiver starts (its own cancel flag is reset there). Neither archiver leaves the
     * archive it opened; the task still hears the end.
     */
    @Test
    public void aZipStoppedBeforeItStartsLeavesNoArchive() throws Exception {
        File dir = tmp.newFolder("pics");
        Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
        OpStatusLock stopped = new OpStatusLock();
        // The lock is marked stopped before either archiver is called.
        stopped.isStopped = true;
        // A one-element array lets the anonymous listener keep a count across both calls.
        final int[] ends = new int[1];
        ZipProgressListener listener = new ZipProgressListener() {
            @Override
            public void onFileStart(String path, int index) {
            }

            @Override
            public void onComplete(int index) {
                ends[0]++;
            }
        };
        // Called before both archivers run, so only the stopped lock is left to end them.
        ArchiveUtils.cancelCompress();
        File dirZip = new File(tmp.getRoot(), "pics.zip");
        ArchiveUtils.compressPaths(dirZip.getPath(), Arrays.asList(dir.getPath()), 1, null, stopped, listener);
        File namesZip = new File(tmp.getRoot(), "names.zip");
        ArchiveUtils.compressFileNames(namesZip.getPath(), Arrays.asList(new File(dir, "a.txt").getPath()), 2, null, stopped, listener);

        assertFalse(dirZip.exists());
        assertFalse(namesZip.exists());
        // Each archiver reports its end once, which gives 2.
        assertEquals(2, ends[0]);
    }
}
