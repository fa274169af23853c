/*
 * Checks three file helpers against files made in a per-test temporary folder: whether a path
 * exists, the MD5 hex digest of a file's bytes, and the last access time in seconds. Each helper
 * is also called on a path that was never created, and the test expects a fixed fallback for it.
 */
package cn.lanvitor.biz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeUtilTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so file names such as
     * "missing" never exist.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileExistsTellsPresentFromMissing() throws Exception {
        File file = folder.newFile("present");
        assertTrue(NativeUtil.fileExists(file.getPath()));
        // The missing path is built under the folder root without being created.
        assertFalse(NativeUtil.fileExists(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void md5IsTheHexDigestOfTheBytes() throws Exception {
        File file = folder.newFile("data");
        FileOutputStream out = new FileOutputStream(file);
        out.write("The quick brown fox jumps over the lazy dog".getBytes("US-ASCII"));
        out.close();
        // The expected digest is lowercase hex of the exact ASCII bytes written above, so changing
        // the text or its encoding changes the expected value.
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", NativeUtil.getMd5(file.getPath()));
        // A file with no bytes still gets a digest, while a path with no file returns null.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", NativeUtil.getMd5(folder.newFile("empty").getPath()));
        assertNull(NativeUtil.getMd5(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void lastAccessTimeIsInSeconds() throws Exception {
        File file = folder.newFile("old");
        long seconds = 1500000000L;
        // The access time is set in milliseconds (1500000000 × 1000), and the helper must return
        // it divided back to 1500000000 seconds.
        Files.setAttribute(file.toPath(), "lastAccessTime", FileTime.fromMillis(seconds * 1000));
        assertEquals(seconds, NativeUtil.lastAccessTime(file.getPath()));
        // A missing file yields 0 rather than an exception.
        assertEquals(0, NativeUtil.lastAccessTime(new File(folder.getRoot(), "missing").getPath()));
    }
}
