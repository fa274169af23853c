/*
 * Drives the app's template step four times on the real files dir: the bundled html.zip first,
 * then a hand-built gzip-tar with version 1000003, then a zip with version 1000004, then a tar
 * that repeats 1000004. Each step runs through unpackAtStart under initLock. After each install
 * the test waits for html.to_be_deleted to vanish before going on. writeTarGz builds the ustar
 * bytes itself, so the test needs no tar library.
 */
package cn.lanvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A downloaded html template (.latest_template.zip, gzip-tar or zip) newer than the installed one
 * is unpacked into files/html at start; a later zip replaces the whole tree.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateInstallTest {

    @Test
    public void newerDownloadedTemplateIsInstalled() throws Exception {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        File files = app.getFilesDir();
        File latest = new File(files, ".latest_template.zip");
        File html = new File(files, "html");

        // first start: the bundled html.zip is unpacked
        unpackAtStart(app);
        assertTrue(new File(html, "version").exists());

        // a newer downloaded gzip-tar replaces it
        writeTarGz(latest, "version", "1000003\n", "index.html", "<p>three</p>");
        unpackAtStart(app);
        assertEquals("<p>three</p>", read(new File(html, "index.html")));
        assertEquals("1000003\n", read(new File(html, "version")));
        // An installed download is consumed; contrast the last step, where it stays.
        assertFalse(latest.exists());
        // The file may vanish only some time after unpacking returns, so it is polled rather than
        // checked once.
        waitGone(new File(files, "html.to_be_deleted"));

        // a newer zip replaces the installed tree
        OutputStream out = new FileOutputStream(latest);
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version"));
        zip.write("1000004\n".getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("page.html"));
        zip.write("<p>four</p>".getBytes(StandardCharsets.UTF_8));
        zip.close();
        unpackAtStart(app);
        assertEquals("<p>four</p>", read(new File(html, "page.html")));
        assertEquals("1000004\n", read(new File(html, "version")));
        // index.html came only from the tar install, so its absence shows the zip replaced the
        // tree rather than merging into it.
        assertFalse(new File(html, "index.html").exists());
        assertFalse(latest.exists());
        waitGone(new File(files, "html.to_be_deleted"));

        // the same or an older download installs nothing
        writeTarGz(latest, "version", "1000004\n", "old.html", "x");
        unpackAtStart(app);
        assertFalse(new File(html, "old.html").exists());
        assertTrue(latest.exists());
    }

    /** What a start does: the template step, under the lock the start-up task holds for it. */
    private static void unpackAtStart(NineGameClientApplication app) {
        synchronized (NineGameClientApplication.initLock) {
            app.resetAppState();
            app.unpackBuiltinTemplates();
        }
    }

    private static void waitGone(File f) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the assertion below fails.
        for (int i = 0; i < 500 && f.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(f.exists());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Writes a gzip-compressed ustar archive holding the name/content pairs. */
    private static void writeTarGz(File file, String... entries) throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        // Entries are read as name/content pairs; an odd count throws at entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) {
            byte[] data = entries[i + 1].getBytes(StandardCharsets.UTF_8);
            // ustar header offsets: name 0, mode 100, uid 108, gid 116, size 124, mtime 136,
            // checksum 148, type flag 156 ('0' is a regular file), magic 257.
            byte[] header = new byte[512];
            put(header, 0, entries[i]);
            put(header, 100, "0000644");
            put(header, 108, "0000000");
            put(header, 116, "0000000");
            // Size is eleven octal digits, e.g. "1000003\n" is 8 bytes, giving "00000000010".
            put(header, 124, String.format("%011o", data.length));
            put(header, 136, "00000000000");
            // While summing, the checksum field counts as eight spaces, as the tar format
            // requires.
            put(header, 148, "        ");
            header[156] = '0';
            put(header, 257, "ustar");
            long sum = 0;
            for (byte b : header) {
                sum += b & 0xff;
            }
            // Six octal digits overwrite the first six spaces; the last two spaces of the field
            // stay.
            put(header, 148, String.format("%06o", sum));
            tar.write(header);
            tar.write(data);
            // Pads the data to a whole 512-byte block: 8 bytes get 504 zeros, and 512 bytes get
            // none because of the outer % 512.
            tar.write(new byte[(512 - data.length % 512) % 512]);
        }
        // Two zero blocks end the archive.
        tar.write(new byte[1024]);
        GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(file));
        gz.write(tar.toByteArray());
        gz.close();
    }

    private static void put(byte[] header, int offset, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        // Bytes past the text keep the zeros of the fresh header array, which terminate shorter
        // fields.
        System.arraycopy(b, 0, header, offset, b.length);
    }
}
