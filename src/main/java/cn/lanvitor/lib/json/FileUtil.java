package cn.lanvitor.lib.json;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.Pair;

/**
 * File reading helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** The whole file as text in the encoding (UTF-8 when none is given); null on failure. */
    public static String readFileText(String path, String encoding) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = JsonUtils.createBuffer();
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(encoding == null || encoding.length() == 0 ? "UTF-8" : encoding);
        } catch (IOException e) {
            Logger.warn(e);
            return null;
        } finally {
            JsonUtils.closeQuietly(in);
        }
    }

    /**
     * The top-level name of the first entry of a zip file (the directory a data package extracts
     * into); null when the file cannot be read or is empty.
     */
    public static String readZipFirstEntryName(String zipPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            if (!entries.hasMoreElements()) {
                return null;
            }
            String name = entries.nextElement().getName();
            int slash = name.indexOf('/');
            return slash > 0 ? name.substring(0, slash) : name;
        } catch (IOException e) {
            Logger.warn(e);
            return null;
        } finally {
            JsonUtils.closeQuietly(zip);
        }
    }

    /**
     * Turns Pair(Long used, Long total) storage figures into Pair(CharSequence "used/total",
     * Integer percent used); null entries (no such storage) are left out.
     */
    public static List formatSizes(List sizes) {
        List result = new ArrayList();
        if (sizes == null) {
            return result;
        }
        for (Object item : sizes) {
            Pair pair = (Pair) item;
            if (pair == null || pair.first == null || pair.second == null) {
                continue;
            }
            long used = (Long) pair.first;
            long total = (Long) pair.second;
            String text = JsonUtils.formatSize(used) + "/" + JsonUtils.formatSize(total);
            result.add(new Pair(text, Integer.valueOf((int) JsonUtils.percent(used, total))));
        }
        return result;
    }

}
