/*
 * Groups stateless static helpers used across the client: JSON getters and setters that turn a
 * null object into a default instead of an exception, text, number and time formatting, file copy,
 * move, delete and zip extraction, and queries about the screen, storage, packages and running
 * apps. The only shared state is the compiled email pattern and one Random instance. The copy and
 * unzip helpers stream through a fresh buffer from createBuffer and close their streams with
 * closeQuietly. Most failures come back as false, 0 or null, often with a log entry, while the
 * stream form of unzip and extractEntry throw IOException to the caller.
 */
package cn.lanvitor.lib.json;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.listener.ProgressListener;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.message.Pair;

/**
 * Static helpers: null-safe JSON access, formatting, files and streams, device facts.
 */
public final class JsonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * One generator is shared by every randomInt call instead of a new seed being made per call.
     */
    private static final Random RANDOM = new Random();

    private JsonUtils() {
    }

    // ---------------------------------------------------------------- JSON

    public static String getString(JSONObject json, String key) {
        // A null object and an absent key both yield the empty string. optString also turns a
        // non-string member, such as a number, into its text.
        return json == null ? "" : json.optString(key);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        // Unlike the two-argument form, a null object gives defValue rather than the empty string.
        return json == null ? defValue : json.optString(key, defValue);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        // optInt also accepts numeric strings and doubles, truncating them. Anything else returns
        // defValue.
        return json == null ? defValue : json.optInt(key, defValue);
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static long getLong(JSONObject json, String key, long defValue) {
        return json == null ? defValue : json.optLong(key, defValue);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // A null object, a missing key or a value that is not a boolean gives false. optBoolean
        // also accepts the strings "true" and "false".
        return json != null && json.optBoolean(key);
    }

    public static Object opt(JSONObject json, String key) {
        return json == null ? null : json.opt(key);
    }

    public static boolean has(JSONObject json, String key) {
        // True even when the member holds JSON null, because has checks only that the key is
        // present.
        return json != null && json.has(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** Puts the value; a null object or a JSONException is only logged. */
    public static void put(JSONObject json, String key, Object value) {
        if (json == null) {
            return;
        }
        try {
            // JSONObject.put removes the key when the value is null. It throws for a null key or a
            // NaN or infinite number, and then the object is left unchanged and the error is
            // logged.
            json.put(key, value);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /** Parses an object; null for null or invalid text. */
    public static JSONObject parseJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The constructor also throws for text that is valid JSON but not an object, such as
            // "[1]", so that case returns null as well.
            return new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(e);
            return null;
        }
    }

    /** Parses an array; null for null or invalid text. */
    public static JSONArray parseJSONArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            Logger.warn(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- strings

    public static StringBuilder obtainStringBuilder() {
        // Each call returns a new builder with room for 64 characters before it grows.
        return new StringBuilder(64);
    }

    /** Doubles single quotes so the text can stand inside a quoted SQL literal. */
    public static String escape(String text) {
        // Example: O'Brien becomes O''Brien, and null stays null.
        return text == null ? null : text.replace("'", "''");
    }

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The 16 digest bytes each become two hex digits, high nibble first, for 32
                // characters. The & 0xf masks the sign bits that >> copies down from a negative
                // byte.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error(e);
            // Used only if MD5 or UTF-8 is unavailable. It is the decimal String.hashCode, which
            // is shorter than 32 characters and may start with a minus sign.
            return String.valueOf(text.hashCode());
        }
    }

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // This is form encoding: a space becomes "+", not "%20". A null input yields "" rather
            // than null.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Null-safe, trimmed text without backquotes (the stat field separator) or line breaks. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        // Example: "  a`b\r\n" trims to "a`b" and then becomes "a_b". Breaks inside the text
        // become spaces, so "x\ny" gives "x y".
        return text.trim().replace('`', '_').replace('\n', ' ').replace('\r', ' ');
    }

    /** Percent-encodes the spaces and non-ASCII characters of a URL, leaving the rest as is. */
    public static String toAsciiUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII from 0x21 to 0x7E passes through, so characters such as ?, & and %
            // are kept as they are. Space, control characters and anything above 0x7E are encoded.
            if (c > 0x20 && c < 0x7f) {
                sb.append(c);
            } else {
                try {
                    // Each char is encoded by itself as UTF-8 bytes in upper-case hex. For
                    // example, a space gives %20 and U+00E9 gives %C3%A9.
                    for (byte b : String.valueOf(c).getBytes("UTF-8")) {
                        sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                                .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                    }
                } catch (UnsupportedEncodingException e) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    public static String generateId() {
        // A random UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static byte[] createBuffer() {
        // Each call allocates a new 4096-byte array, so concurrent copies never share one.
        return new byte[4096];
    }

    // ---------------------------------------------------------------- numbers and formats

    /** done / total as a percentage 0..100; 0 when the total is not positive. */
    public static double percent(long done, long total) {
        // The double multiply avoids long overflow of done * 100. Example: percent(512, 2048) is
        // 25.0.
        return total <= 0 ? 0 : done * 100.0 / total;
    }

    /** "45.5%", no fraction digit when it is zero ("45%"). */
    public static String formatPercent(double percent) {
        // DecimalFormat keeps at most one fraction digit and uses the default locale's decimal
        // separator. For example, 12.34 prints "12.3%".
        return new DecimalFormat("0.#").format(percent) + "%";
    }

    /** Human size: 512B, 1.5K, 12.3M, 1.02G. */
    public static String formatSize(long bytes) {
        // The thresholds are powers of 1024. For example, 1023 stays "1023B", and 1536 becomes
        // 1536 / 1024.0 = 1.5, printed "1.5K".
        if (bytes < 1024) {
            return bytes + "B";
        }
        DecimalFormat format = new DecimalFormat("0.##");
        if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "K";
        }
        if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "M";
        }
        // Anything from 1024 M up, however large, is shown in G, because there is no larger unit.
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    /** Size in megabytes with two decimals, for statistics. */
    public static String formatSizeForStat(long bytes) {
        // Locale.US keeps the decimal point a dot whatever the device locale. For example, 1572864
        // bytes gives "1.50".
        return String.format(Locale.US, "%.2f", bytesToMegabytes(bytes));
    }

    public static double bytesToMegabytes(long bytes) {
        return bytes / (1024.0 * 1024);
    }

    /** Speed given in bytes per second (as SpeedUpdater measures it): "512K" or "1.2M". */
    public static String formatSpeed(int bytesPerSecond) {
        if (bytesPerSecond < 1024 * 1024) {
            // Integer division truncates, so 1500 bytes per second shows "1K" and 1000 shows "0K".
            return bytesPerSecond / 1024 + "K";
        }
        // Example: 1572864 bytes per second gives 1.5, printed "1.5M".
        return new DecimalFormat("0.#").format(bytesPerSecond / (1024.0 * 1024)) + "M";
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        // Example: 3725 seconds gives h=1, m=2, s=5, printed "1:02:05", while 125 gives "02:05".
        // Hours are neither padded nor wrapped at 24.
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatMinutes(int seconds) {
        // Only whole minutes are counted: 119 seconds gives 1.
        return (seconds / 60) + "分钟";
    }

    public static String formatSeconds(double seconds) {
        // The cast truncates toward zero, so 2.9 gives 2.
        return ((int) seconds) + "秒";
    }

    /** Clock time "HH:mm". */
    public static String formatTime(long millis) {
        // SimpleDateFormat instances are not meant to be shared between threads, so each call
        // builds one. The device's default time zone applies.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /** Date "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd", or a number of epoch seconds or milliseconds) to
     * milliseconds; 0 when it cannot be parsed.
     */
    public static long parseTime(String text) {
        if (text == null || text.length() == 0) {
            return 0L;
        }
        // Only unsigned digits take this branch. A sign or surrounding spaces send the text to
        // date parsing instead.
        if (text.matches("\\d+")) {
            // Plain numbers are epoch times: seconds below 10^11, else milliseconds.
            long value = parseLong(text);
            // Example: 1400000000 is read as seconds and becomes 1400000000000 ms. 1400000000000
            // is already at least 10^11 and is returned unchanged.
            return value < 100000000000L ? value * 1000L : value;
        }
        // The pattern is chosen by the untrimmed length: "2014-05-01" has 10 characters and uses
        // the date-only pattern, and anything longer uses the full one. parse(String) reads from
        // the start and may leave trailing characters unread.
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
        } catch (ParseException e) {
            Logger.warn(e);
            return 0L;
        }
    }

    public static long parseLong(String text) {
        try {
            // Any failure gives 0, including null text, a non-number, or a value past
            // Long.MAX_VALUE.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Whether the time falls on the current calendar day. */
    public static boolean isToday(long millis) {
        // Year and day-of-year are compared in the default time zone. So 23:59 on one day and
        // 00:01 on the next count as different days.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static int randomInt(int bound) {
        // Returns a value from 0 to bound-1. A zero or negative bound returns 0 instead of the
        // IllegalArgumentException nextInt would throw.
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }

    /** Reads the stream as text and parses the trimmed integer; 0 when that fails. */
    public static int readInt(InputStream in) {
        try {
            // Only the first line is read, and the reader is not closed here, so the stream stays
            // owned by the caller.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (Exception e) {
            Logger.warn(e);
            return 0;
        }
    }

    // ---------------------------------------------------------------- streams and files

    public static void closeQuietly(Closeable closeable) {
        // The null check lets a finally block pass a stream whose constructor failed. Any
        // exception from close, not only IOException, is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /** Reads the rest of the entity so its connection can be reused. */
    public static void consumeQuietly(HttpEntity entity) {
        if (entity != null) {
            try {
                // EntityUtils.consume reads the entity content to its end and closes it.
                EntityUtils.consume(entity);
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            // Parent directories are created first. The result of mkdirs is not checked, so a
            // failure shows up as the FileNotFoundException from opening the output.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buffer = createBuffer();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.warn(e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Renames the file, or copies and deletes it when a rename is not possible. */
    public static boolean moveFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // An existing target is removed first, because File.renameTo does not replace an existing
        // file on every platform. The old target is gone even if the move then fails.
        if (target.exists()) {
            target.delete();
        }
        if (source.renameTo(target)) {
            return true;
        }
        // A rename fails across file systems, for example from internal to external storage. The
        // fallback copies the file and reports success only if the source can then be deleted.
        return copyFile(from, to) && source.delete();
    }

    public static boolean deleteFile(String path) {
        // This form always deletes recursively, and a null path gives false.
        return path != null && deleteFile(new File(path), true);
    }

    /** Deletes the file; a directory with its contents when recursive is set. */
    public static boolean deleteFile(File file, boolean recursive) {
        // A missing file returns false, so deleting the same path twice reports false the second
        // time.
        if (file == null || !file.exists()) {
            return false;
        }
        if (recursive && file.isDirectory()) {
            // Children are deleted first, because File.delete removes only empty directories.
            // Their results are ignored, and the final delete of this file decides the return
            // value.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, true);
                }
            }
        }
        return file.delete();
    }

    /** Total size of the files under the directory; subdirectories only when recursive. */
    public static long getDirSize(File dir, boolean recursive) {
        long size = 0;
        // listFiles returns null for a null directory, a plain file or an unreadable directory,
        // and each of these gives a size of 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else if (recursive) {
                    size += getDirSize(file, true);
                }
            }
        }
        return size;
    }

    /** Extracts a zip stream into the directory. */
    public static void unzip(InputStream in, File targetDir) throws IOException {
        // The ZipInputStream wraps the caller's stream and is never closed here, so closing the
        // stream stays the caller's job. Each entry is read until getNextEntry moves on to the
        // next one.
        ZipInputStream zis = new ZipInputStream(in);
        byte[] buffer = createBuffer();
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            extractEntry(zis, entry, targetDir, buffer);
        }
    }

    /**
     * Extracts the zip file into the directory, reporting to the listener: onStart, onProgress
     * (0..100 by uncompressed bytes), then onPause on success or onFinish on failure.
     */
    public static void unzip(String zipPath, File targetDir, ProgressListener listener) {
        ZipFile zip = null;
        // onStart fires before the file is opened, so a missing file still produces onStart
        // followed by onFinish.
        listener.onStart();
        try {
            zip = new ZipFile(zipPath);
            long total = 0;
            for (java.util.Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                // First pass: sum the uncompressed sizes. getSize returns -1 when a size is
                // unknown, and Math.max turns that into 0 so it cannot lower the total.
                total += Math.max(0, e.nextElement().getSize());
            }
            long done = 0;
            byte[] buffer = createBuffer();
            for (java.util.Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                InputStream in = zip.getInputStream(entry);
                try {
                    extractEntry(in, entry, targetDir, buffer);
                } finally {
                    closeQuietly(in);
                }
                done += Math.max(0, entry.getSize());
                // Progress is reported after each entry, not during it. For example, entries of
                // 300 and 700 bytes give 30.0 and then 100.0. If every size is unknown, the total
                // is 0 and percent returns 0 throughout.
                listener.onProgress(percent(done, total));
            }
        } catch (IOException e) {
            // Any IOException from opening, reading or writing stops the extraction. Entries
            // already written are left in place.
            Logger.error(e);
            closeQuietly(zip);
            listener.onFinish();
            return;
        }
        closeQuietly(zip);
        listener.onPause();
    }

    private static void extractEntry(InputStream in, ZipEntry entry, File targetDir, byte[] buffer)
            throws IOException {
        // getCanonicalPath resolves ".." and symbolic links. The appended separator keeps a
        // sibling such as /data/target2 from passing the check for /data/target, and an entry that
        // names the target directory itself is also skipped.
        File out = new File(targetDir, entry.getName());
        // Entries that would land outside the target directory are skipped.
        if (!out.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
            return;
        }
        if (entry.isDirectory()) {
            out.mkdirs();
            return;
        }
        // The parent directories are made here, so a file entry still extracts when no directory
        // entry came before it in the archive.
        out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(os);
        }
    }

    // ---------------------------------------------------------------- device

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flags value of 0 hides the keyboard regardless of how it was shown.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput shows the keyboard when it is hidden but hides it when it is already
            // showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dip at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which is 5 instead of a truncated 4.
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // These are the metrics for the current orientation, so width and height swap when the
        // screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(WindowManager windowManager) {
        // Rotation is measured from the display's natural orientation. On a device whose natural
        // orientation is landscape, ROTATION_0 is landscape and this returns false.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /** Screen size "widthxheight" in pixels, which picks the splash image size. */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: "720x1280".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * The client "ex" object every API request carries: screen, model, app name and flag, device
     * ids, defaultChFlag and the current network.
     */
    public static JSONObject getDefaultParams() {
        // Uses the application instance, so this can be called without an Activity.
        Context context = NineGameClientApplication.getInstance();
        JSONObject params = new JSONObject();
        // Width and height are sent as strings, not numbers.
        put(params, "width", String.valueOf(getScreenWidth(context)));
        put(params, "height", String.valueOf(getScreenHeight(context)));
        // The model text is passed through sanitize, so it cannot carry a backquote or a line
        // break.
        put(params, "model", sanitize(android.os.Build.MODEL));
        put(params, "appName", context.getString(R.string.server_app_name));
        put(params, "appFlag", context.getString(R.string.server_app_flag));
        put(params, "mac", AppUtils.getMac(context));
        put(params, "imei", AppUtils.getImei(context));
        put(params, "imsi", AppUtils.getImsi(context));
        put(params, "defaultChFlag", "1");
        put(params, "network", NetworkUtils.getInstance().getNetworkType());
        return params;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The Integer.MAX_VALUE limit asks for every service the system reports. className must be
        // the fully qualified name to match.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a task of this application is already running (has activities). */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 10 tasks are checked. A task counts only if its base activity belongs to
        // this package and it still holds activities.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(10);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())
                        && task.numActivities > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The signing certificate of an APK file as text; null when it cannot be read. */
    public static String getSignature(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        PackageManager pm = NineGameClientApplication.getInstance().getPackageManager();
        // Reads the archive file itself, not an installed package. Only the first signature is
        // returned, as the text from toCharsString.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        return info.signatures[0].toCharsString();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests only basic info. A missing package throws NameNotFoundException,
            // which maps to false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getCpuCores() {
        // Counts the processors available to the runtime now, which can be fewer than the physical
        // cores when some are offline.
        return Runtime.getRuntime().availableProcessors();
    }

    /** Maximum frequency of cpu0 in kHz; 0 when unknown. */
    public static long getCpuFrequency() {
        // The value comes from a sysfs file and is in kHz, for example 1500000 for 1.5 GHz.
        return readLongFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /** Total RAM in bytes. */
    public static long getTotalRam() {
        ActivityManager am = (ActivityManager) NineGameClientApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in, and totalMem is read from it afterwards.
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the external storage has room for the given number of bytes. */
    public static boolean hasEnoughSpace(long bytes) {
        if (!hasExternalStorage()) {
            return false;
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The comparison is strict, so having exactly the requested number of free bytes counts as
        // not enough.
        return fs.getAvailableBytes() > bytes;
    }

    /** Total bytes of the external storage; 0 without one. */
    public static long getExternalStorageSize() {
        return hasExternalStorage() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() : 0L;
    }

    public static long getInternalStorageSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getTotalStorageSize() {
        return getExternalStorageSize() + getInternalStorageSize();
    }

    /** Pair(Long used, Long total) of the external storage; null without one. */
    public static Pair getExternalStorageStatus() {
        return hasExternalStorage() ? storageStatus(Environment.getExternalStorageDirectory()) : null;
    }

    /** Pair(Long used, Long total) of the internal data storage. */
    public static Pair getInternalStorageStatus() {
        return storageStatus(Environment.getDataDirectory());
    }

    private static Pair storageStatus(File path) {
        StatFs fs = new StatFs(path.getPath());
        long total = fs.getTotalBytes();
        // Used is total minus available, so blocks reserved for the system count as used. For
        // example, a 16G total with 4G available gives Pair(12G, 16G) as Long byte counts.
        return new Pair(Long.valueOf(total - fs.getAvailableBytes()), Long.valueOf(total));
    }

    /** A game demo needs mounted external storage to be downloaded and run from. */
    public static boolean hasTrialService() {
        return hasExternalStorage();
    }

    /** Server switch for game demos (flex parameter "trial_switch", on unless set to 0). */
    public static boolean isTrialEnabled() {
        // A flex value of 0 disables demos. Any other value, and the default of 1 when the
        // parameter is unset, enables them.
        return FlexParams.getInt("trial_switch", 1) != 0;
    }

    /** Slides a panel up into view from its own height. */
    public static Animation createAnimation() {
        // The Y offset moves from 1 to 0 times the view's own height over 300 ms, so the panel
        // starts just below its final place.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        return animation;
    }

    /** Slides a panel down out of view. */
    public static Animation getExitAnimation() {
        // The reverse of createAnimation: the Y offset moves from 0 to 1 view height over 300 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        return animation;
    }

    private static long readLongFromFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line = reader.readLine();
            // A missing file, an empty file or non-numeric text all end in 0.
            return line == null ? 0L : Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0L;
        } finally {
            closeQuietly(reader);
        }
    }

}
