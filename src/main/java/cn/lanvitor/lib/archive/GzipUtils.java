package cn.lanvitor.lib.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import cn.lanvitor.lib.stream.StreamListener;

/**
 * Reads gzip-compressed tar archives (.tar.gz).
 */
public final class GzipUtils {

    private static final int BLOCK = 512;

    private GzipUtils() {
    }

    /** Extracts every file of the archive under the directory. */
    public static void extract(InputStream in, File targetDir) throws IOException {
        TarReader tar = new TarReader(new GZIPInputStream(in));
        String canonicalDir = targetDir.getCanonicalPath();
        while (tar.next()) {
            File out = new File(targetDir, tar.name);
            // Entries that would land outside the target directory are skipped.
            if (!out.getCanonicalPath().startsWith(canonicalDir + File.separator)) {
                continue;
            }
            if (tar.directory) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[4096];
                InputStream entry = tar.entryStream();
                int n;
                while ((n = entry.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        }
    }

    /** Hands the entry with this name (a leading "./" is ignored) to the listener. */
    public static void readEntry(InputStream in, String entryName, StreamListener listener) throws IOException {
        TarReader tar = new TarReader(new GZIPInputStream(in));
        while (tar.next()) {
            String name = tar.name.startsWith("./") ? tar.name.substring(2) : tar.name;
            if (name.equals(entryName)) {
                listener.onStart(name, (int) tar.size, tar.directory);
                listener.readResult(tar.entryStream(), (int) tar.size);
                listener.onEnd();
                return;
            }
        }
    }

    /** Minimal ustar reader: 512-byte headers, each entry padded to whole blocks. */
    private static final class TarReader {

        private final InputStream in;
        String name;
        long size;
        boolean directory;
        private long remaining;
        private long padding;

        TarReader(InputStream in) {
            this.in = in;
        }

        boolean next() throws IOException {
            skip(remaining + padding);
            byte[] header = new byte[BLOCK];
            if (!readFully(header) || header[0] == 0) {
                return false;
            }
            name = text(header, 0, 100);
            String prefix = text(header, 345, 155);
            if (prefix.length() > 0) {
                name = prefix + "/" + name;
            }
            size = Long.parseLong(text(header, 124, 12).trim().isEmpty() ? "0" : text(header, 124, 12).trim(), 8);
            directory = header[156] == '5' || name.endsWith("/");
            remaining = size;
            padding = (BLOCK - size % BLOCK) % BLOCK;
            return true;
        }

        InputStream entryStream() {
            return new FilterInputStream(in) {
                @Override
                public int read() throws IOException {
                    if (remaining <= 0) {
                        return -1;
                    }
                    int b = in.read();
                    if (b >= 0) {
                        remaining--;
                    }
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (remaining <= 0) {
                        return -1;
                    }
                    int n = in.read(b, off, (int) Math.min(len, remaining));
                    if (n > 0) {
                        remaining -= n;
                    }
                    return n;
                }

                @Override
                public void close() {
                    // the archive stream stays open
                }
            };
        }

        private boolean readFully(byte[] buffer) throws IOException {
            int done = 0;
            while (done < buffer.length) {
                int n = in.read(buffer, done, buffer.length - done);
                if (n < 0) {
                    return false;
                }
                done += n;
            }
            return true;
        }

        private void skip(long count) throws IOException {
            while (count > 0) {
                long n = in.skip(count);
                if (n <= 0) {
                    if (in.read() < 0) {
                        return;
                    }
                    n = 1;
                }
                count -= n;
            }
            remaining = 0;
            padding = 0;
        }

        private static String text(byte[] header, int offset, int length) {
            int end = offset;
            while (end < offset + length && header[end] != 0) {
                end++;
            }
            return new String(header, offset, end - offset).trim();
        }
    }

}
