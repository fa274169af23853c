package cn.lanvitor.biz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserChromeClient;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.search.AdKeyword;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: record keys, device ids, folders, URL query handling, page navigation,
 * installed-game JSON and the payload cipher shared by HttpApi, DebugLogUploader and the JS bridge.
 */
public class AppUtils {

    private static final String PREF_TEMPLATE_VERSION = "pref_template_version";
    private static final String PREF_PLAY_GAME_SORT = "pref_play_game_sort";
    private static final String PREF_FROM_MSG_ID = "pref_from_msg_id";
    private static final String ROOT_DIR_NAME = "lanvitor";
    /** A game installed less than this long ago counts as new. */
    private static final long RECENT_TIME = 3L * 24 * 3600 * 1000;

    private static String channel;
    private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    // ---------------------------------------------------------------- keys

    /**
     * The one key for a game record: download records, notifications and list items are all
     * indexed by it, e.g. (123, "com.example.game") gives "123_com.example.game".
     */
    public static String concatIdAndString(int id, String str) {
        return id + "_" + str;
    }

    // ---------------------------------------------------------------- ids

    /** The device IMEI, or "" when it cannot be read. */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Exception e) {
            Logger.warn(e);
            return "";
        }
    }

    /** The SIM IMSI, or "" when it cannot be read. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm != null ? tm.getSubscriberId() : null;
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            Logger.warn(e);
            return "";
        }
    }

    /** The Wi-Fi MAC address, or "" when it cannot be read. */
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : "";
        } catch (Exception e) {
            Logger.warn(e);
            return "";
        }
    }

    /**
     * The install channel of this app, read once from its own APK (see readChannelFromPackage);
     * "" when the package carries none.
     */
    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            String ch = readChannelFromPackage(new File(context.getApplicationInfo().sourceDir));
            channel = ch != null ? ch : "";
        }
        return channel;
    }

    public static String getBuildPrefix(Context context) {
        return "_";
    }

    public static String getBuildSuffix(Context context) {
        return "_";
    }

    public static String getTemplateVersion(Context context) {
        return NineGameClientApplication.getInstance().getPrefs().getString(PREF_TEMPLATE_VERSION, "0");
    }

    public static void saveTemplateVersion(String version) {
        NineGameClientApplication.getInstance().getPrefs().edit().putString(PREF_TEMPLATE_VERSION, version).commit();
    }

    /** Time of the last push-list request (written by NotificationsPushService), 0 if none. */
    public static long getLastTime() {
        return NineGameClientApplication.getInstance().getPrefs().getLong("notifications_push_last_time", 0L);
    }

    /** This app's own channel in the encoded form download records carry. */
    public static String getDefaultChannelId(Context context) {
        return convertChannelId(getChannel(context));
    }

    /**
     * A channel id is valid in its encoded form: Base64 text of a non-empty printable value, as
     * convertChannelId makes it.
     */
    public static boolean isValidChannelId(String ch) {
        if (TextUtils.isEmpty(ch)) {
            return false;
        }
        try {
            byte[] raw = Base64.decode(ch, Base64.NO_WRAP);
            if (raw.length == 0 || !ch.trim().equals(Base64.encodeToString(raw, Base64.NO_WRAP))) {
                return false;
            }
            for (byte b : raw) {
                if (b < 0x20 || b > 0x7e) {
                    return false;
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String convertChannelId(String ch) {
        if (ch == null) {
            return null;
        }
        try {
            return Base64.encodeToString(ch.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return ch;
        }
    }

    /** Decodes a Base64 channel id; "" for null or text that is not Base64. */
    public static String decodeFromBase64(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the channel an APK was packed for: the archive comment ("ch=xxx" or the bare id) or
     * else an entry META-INF/channel_xxx. Returns null when the file carries neither.
     */
    public static String readChannelFromPackage(File apk) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            String comment = zip.getComment();
            if (comment != null && comment.trim().length() > 0) {
                comment = comment.trim();
                return comment.startsWith("ch=") ? comment.substring(3) : comment;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("META-INF/channel_")) {
                    return name.substring("META-INF/channel_".length());
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- folders

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** <external storage>/lanvitor when the card is mounted, else the app's files dir. */
    private static File getRootDir(Context context) {
        if (isSdCardAvailable()) {
            File root = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
            if (root.isDirectory() || root.mkdirs()) {
                return root;
            }
            File ext = context.getExternalFilesDir(null);
            if (ext != null) {
                return ext;
            }
        }
        return context.getFilesDir();
    }

    private static File ensureDir(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Cache of images loaded for web pages and list icons (BitmapLoader). */
    public static File getWebImagesDir(Context context) {
        return ensureDir(new File(context.getCacheDir(), "web-images"));
    }

    public static File getImageCacheDir(Context context) {
        return ensureDir(new File(getRootDir(context), "image-cache"));
    }

    public static File getIconDir(Context context) {
        return ensureDir(new File(getRootDir(context), "icons"));
    }

    public static File getIconCacheDir(Context context) {
        return ensureDir(new File(context.getCacheDir(), "icons"));
    }

    /** Where game APKs and data packets are downloaded, with their .cfg progress files. */
    public static File getApksDir(Context context) {
        return ensureDir(new File(getRootDir(context), "apks"));
    }

    public static File getUpgradeDir(Context context) {
        return ensureDir(new File(getRootDir(context), "upgrade"));
    }

    public static File getPacketImagesDir(Context context) {
        return ensureDir(new File(getRootDir(context), "packet-images"));
    }

    /** Java crash reports (*.stacktrace), written by CrashReporter. */
    public static File getCrashDir(Context context) {
        return ensureDir(new File(context.getFilesDir(), "crash"));
    }

    /** Native crash reports (<millis>.stacktrace), written by libcrashlog. */
    public static File getJniCrashDir(Context context) {
        return ensureDir(new File(context.getFilesDir(), "jnicrash"));
    }

    /** Hex MD5 of a file's content, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    // ---------------------------------------------------------------- game SDK channel config

    /** The config of /sdcard/ucgamesdk/<channelId>/config, or an empty object. */
    public static JSONObject readSdkConfigJson(int channelId) {
        File file = new File(Environment.getExternalStorageDirectory() + "/ucgamesdk/" + channelId + "/config");
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                String text = out.toString("UTF-8").trim();
                if (text.length() > 0) {
                    return new JSONObject(text);
                }
            } catch (Exception e) {
                Logger.warn(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }
        return new JSONObject();
    }

    public static boolean ensureConfigFile(File dir, File file) {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            Logger.warn(e);
            return false;
        }
    }

    /**
     * Puts the install channel (decoded from sdkParam) and install time into an SDK config. An
     * existing channel is kept unless force is set.
     */
    public static JSONObject fillInstallParams(JSONObject config, String sdkParam, long timestamp, boolean force)
            throws JSONException {
        if (config == null) {
            config = new JSONObject();
        }
        if (force || !config.has("ch")) {
            config.put("ch", decodeFromBase64(sdkParam));
            config.put("installTime", timestamp);
        }
        return config;
    }

    /** Package install time, used as the SDK config's install time. */
    public static long getPackageKey(PackageInfo pkg) {
        return pkg.lastUpdateTime;
    }

    /** True for a first install (not an update): its channel overwrites the stored one. */
    public static boolean getVersionKey(PackageInfo pkg) {
        return pkg.firstInstallTime == pkg.lastUpdateTime;
    }

    public static void saveChannelInfo(int channelId, String sdkParam, long timestamp, boolean force) {
        TaskExecutor.execute(new ChannelIdSaver(channelId, sdkParam, timestamp, force));
    }

    // ---------------------------------------------------------------- URLs

    /**
     * Parses the query of a URL (or a bare "a=1&b=2" string) into a JSONObject; values are
     * URL-decoded when decode is set, and values that are JSON objects/arrays are kept as such.
     * Never returns null.
     */
    public static JSONObject parseQueryParams(String url, boolean decode) {
        JSONObject result = new JSONObject();
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        String query = url;
        int hash = query.indexOf('#');
        int q = query.indexOf('?');
        if (hash != -1 && hash > q) {
            query = query.substring(0, hash);
        }
        if (q != -1) {
            query = query.substring(q + 1);
        } else if (query.indexOf('=') == -1) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq == -1 ? pair : pair.substring(0, eq);
            String value = eq == -1 ? "" : pair.substring(eq + 1);
            if (decode) {
                try {
                    key = URLDecoder.decode(key, "UTF-8");
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // keep the raw text
                }
            }
            try {
                Object v = value;
                String t = value.trim();
                if (t.startsWith("{") && t.endsWith("}")) {
                    v = new JSONObject(t);
                } else if (t.startsWith("[") && t.endsWith("]")) {
                    v = new JSONArray(t);
                }
                result.put(key, v);
            } catch (JSONException e) {
                try {
                    result.put(key, value);
                } catch (JSONException e1) {
                    // a null key cannot occur here
                }
            }
        }
        return result;
    }

    /** "?k1=v1&k2=v2" with encoded values, or "" for null or empty params. */
    public static String toQueryString(JSONObject params) {
        if (params == null || params.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> keys = params.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(key)).append('=')
                    .append(encode(params.opt(key) == null ? "" : String.valueOf(params.opt(key))));
        }
        return sb.toString();
    }

    /**
     * Appends params to url; values are encoded when encode is set; a key already in url is
     * replaced only when overwrite is set.
     */
    public static String appendParams(JSONObject params, String url, boolean encode, boolean overwrite) {
        if (url == null) {
            url = "";
        }
        if (params == null || params.length() == 0) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash != -1) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        JSONObject existing = parseQueryParams(url, false);
        StringBuilder sb = new StringBuilder(url);
        Iterator<?> keys = params.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (existing.has(key)) {
                if (!overwrite) {
                    continue;
                }
                sb = new StringBuilder(removeParam(sb.toString(), key));
            }
            String value = params.opt(key) == null ? "" : String.valueOf(params.opt(key));
            sb.append(sb.indexOf("?") == -1 ? '?' : (sb.charAt(sb.length() - 1) == '?' ? "" : "&"));
            sb.append(encode ? encode(key) : key).append('=').append(encode ? encode(value) : value);
        }
        return sb.append(fragment).toString();
    }

    private static String removeParam(String url, String key) {
        int q = url.indexOf('?');
        if (q == -1) {
            return url;
        }
        StringBuilder kept = new StringBuilder();
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.length() == 0 || pair.equals(key) || pair.startsWith(key + "=")) {
                continue;
            }
            kept.append(kept.length() == 0 ? "" : "&").append(pair);
        }
        return url.substring(0, q + 1) + kept;
    }

    private static String encode(String s) {
        try {
            // Spaces as %20: pages decode their query with decodeURIComponent, which keeps '+'.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The Google Play web address of a market://details or market://search link. */
    public static String buildGooglePlayUrl(String host, Uri marketUri) {
        String query = marketUri != null ? marketUri.getEncodedQuery() : null;
        String base = "search".equals(host) ? "https://play.google.com/store/search"
                : "https://play.google.com/store/apps/details";
        return TextUtils.isEmpty(query) ? base : base + "?" + query;
    }

    /** The query of a URL without its '?', or "" when there is none. */
    public static String extractQueryString(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        if (q == -1) {
            return "";
        }
        int hash = url.indexOf('#', q);
        return hash == -1 ? url.substring(q + 1) : url.substring(q + 1, hash);
    }

    /** The host of a URL, or null. */
    public static String extractDomain(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /** True for a page opened from a push message (the from=msg parameter added on click). */
    public static boolean isFromMsg(String url) {
        return "msg".equals(parseQueryParams(url, true).optString("from"));
    }

    public static String getMsgId(String url) {
        return parseQueryParams(url, true).optString("msgId");
    }

    /** Forgets the push-message id recorded for the page opened from a notification. */
    public static void clearFromMsgId(SharedPreferences.Editor editor) {
        editor.remove(PREF_FROM_MSG_ID).commit();
    }

    // ---------------------------------------------------------------- navigation

    /** Local template page of a page type that is opened without a URL. */
    private static String defaultPath(String pageType) {
        if ("game_detail".equals(pageType)) {
            return "/game/detail.html";
        } else if ("gift".equals(pageType)) {
            return "/gift/detail.html";
        } else if ("game_article".equals(pageType)) {
            return "/article/detail.html";
        } else if ("activity".equals(pageType)) {
            return "/activity/main.html";
        } else if ("collection_crack".equals(pageType)) {
            return "/collection/crack-1.html";
        }
        return null;
    }

    private static boolean isMainTab(String pageType) {
        return "main".equals(pageType) || "rank".equals(pageType) || "category".equals(pageType)
                || "discovery".equals(pageType) || "mygame".equals(pageType);
    }

    private static PageId pageIdOf(String pageType, String url) {
        if ("game_detail".equals(pageType)) {
            return PageId.PAGE_ID_GAME_DETAIL;
        } else if ("gift".equals(pageType)) {
            return PageId.PAGE_ID_GIFT;
        } else if ("forum".equals(pageType) && TextUtils.isEmpty(url)) {
            return PageId.PAGE_ID_GAME_CHANNEL;
        } else if ("forum".equals(pageType) || "browser".equals(pageType)) {
            return PageId.PAGE_ID_FORUM;
        } else if ("common".equals(pageType) || "special".equals(pageType)) {
            return PageId.PAGE_ID_SPECIAL;
        } else if ("download_upgrade".equals(pageType)) {
            return PageId.PAGE_ID_DOWNLOAD_UPGRADE;
        } else if ("setting".equals(pageType)) {
            return PageId.PAGE_ID_SETTINGS_PAGE;
        } else if ("game_article".equals(pageType)) {
            return PageId.PAGE_ID_SPECIAL_DOWNLOAD;
        } else if ("collection_crack".equals(pageType)) {
            return PageId.PAGE_ID_KEYWORDS_DETAIL;
        } else if ("fullscreen".equals(pageType)) {
            return isWebUrl(url) ? PageId.PAGE_ID_FULLSCREEN_REMOTE : PageId.PAGE_ID_FULLSCREEN_COMMON;
        } else if ("remote".equals(pageType)) {
            return PageId.PAGE_ID_REMOTE;
        } else if ("activity".equals(pageType)) {
            return PageId.PAGE_ID_ACT_PAGE;
        } else if ("category_detail".equals(pageType)) {
            return PageId.PAGE_ID_CATEGORY_DETAIL;
        } else if ("game_channel".equals(pageType)) {
            return PageId.PAGE_ID_GAME_CHANNEL;
        } else if ("game_calendar".equals(pageType)) {
            return PageId.PAGE_ID_GAME_CALENDAR_PAGE;
        } else if ("special_download".equals(pageType)) {
            return PageId.PAGE_ID_SPECIAL_DOWNLOAD;
        } else if ("search".equals(pageType)) {
            return PageId.PAGE_ID_SEARCH_VIEW;
        } else if ("favorite".equals(pageType)) {
            return PageId.PAGE_ID_FAVORITE;
        }
        return isWebUrl(url) ? PageId.PAGE_ID_FORUM : PageId.PAGE_ID_SPECIAL;
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** A template path ("/x.html") becomes a mapped file:// URL of the html folder. */
    private static String toPageUrl(String url) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (url.startsWith("/")) {
            url = "file://" + app.getHtmlDir() + url;
        }
        return app.getUrlMapper().mapUrl(url);
    }

    /**
     * The page type of a URL: its pageType parameter, "browser" for a web address, otherwise
     * "common" (a local template page).
     */
    public static String resolvePageType(String url) {
        String type = parseQueryParams(url, true).optString("pageType");
        if (!TextUtils.isEmpty(type)) {
            return type.toLowerCase();
        }
        if (url != null && url.contains(defaultPath("game_detail"))) {
            return "game_detail";
        }
        return isWebUrl(url) ? "browser" : "common";
    }

    /**
     * Opens a page of the main window. pageType (null: taken from url) selects the page; url
     * (a template path "/x.html", file:// or http URL) is what it loads; without a url, the page
     * type's own template is opened with params as its query. Main tabs get params as they are.
     */
    public static void switchToPage(String pageType, JSONObject params, String url) {
        if (TextUtils.isEmpty(pageType)) {
            pageType = TextUtils.isEmpty(url) ? null : resolvePageType(url);
        }
        Object data;
        PageId pageId;
        if (isMainTab(pageType)) {
            pageId = PageId.PAGE_ID_MAIN_TAB;
            data = new Pair(pageType, params != null || TextUtils.isEmpty(url) ? params : parseQueryParams(url, true));
        } else {
            pageId = pageIdOf(pageType, url);
            if (TextUtils.isEmpty(url)) {
                String path = defaultPath(pageType);
                url = path == null ? null : path + toQueryString(params);
            }
            if (pageId == PageId.PAGE_ID_DOWNLOAD_UPGRADE && url == null) {
                data = params;
            } else if (pageId == PageId.PAGE_ID_SETTINGS_PAGE) {
                data = null;
            } else if (pageId == PageId.PAGE_ID_SEARCH_VIEW) {
                // A keyword is searched at once; without one the search box just opens.
                String keyword = params != null ? params.optString("keyword") : "";
                AdKeyword search = null;
                if (!TextUtils.isEmpty(keyword)) {
                    search = new AdKeyword();
                    search.adWord = keyword;
                    search.autoSearch = true;
                }
                data = search;
            } else {
                data = url == null ? null : toPageUrl(url);
            }
        }
        NineGameClientApplication.getInstance().getEventBus()
                .postWithArg(EventType.SWITCH_PAGE, new Pair(pageId, data), 3);
    }

    /**
     * Opens a page on one of its tabs: subIndex (0-based, -1 = the page's default) is passed as
     * the 1-based "tabIndex" parameter.
     */
    public static void switchToTab(String pageType, int subIndex, String url, JSONObject params) {
        JSONObject args = new JSONObject();
        try {
            if (params != null) {
                Iterator<?> keys = params.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    args.put(key, params.get(key));
                }
            }
            if (subIndex >= 0) {
                args.put("tabIndex", subIndex + 1);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        if (!TextUtils.isEmpty(url)) {
            url = appendParams(args, url, true, true);
        }
        switchToPage(pageType, args, url);
    }

    /**
     * Where a JS openWindow request opens its URL: options.target of the request, else the URL's
     * "target" parameter (mapper), else the URL's page type.
     */
    public static String resolveTarget(String url, JSONObject mapper, JSONObject request) {
        JSONObject options = request != null ? request.optJSONObject("options") : null;
        String target = options != null ? options.optString("target") : "";
        if (TextUtils.isEmpty(target) && mapper != null) {
            target = mapper.optString("target");
        }
        if (TextUtils.isEmpty(target)) {
            target = resolvePageType(url);
        }
        return target;
    }

    /** Opens a URL in the system browser. */
    public static void openInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NineGameClientApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** The 0-based tab a page URL asks for: its 1-based "tabIndex" parameter (default 1). */
    public static int getTabIndex(String url) {
        return parseQueryParams(url, true).optInt("tabIndex", 1) - 1;
    }

    /** The "index" of a JS tab message (its obj), or -1 when it names none. */
    public static int getSwitchIndex(Message2 msg) {
        if (msg != null && msg.obj instanceof JSONObject) {
            return ((JSONObject) msg.obj).optInt("index", -1);
        }
        return -1;
    }

    /** Creates the web tab at index when needed and loads its URL. */
    public static void initBrowserTab(int index, BrowserTab[] tabs, String[] tabUrls, Context context) {
        if (tabs[index] == null) {
            tabs[index] = new BrowserTab(context, new NavigationViewClient(), BrowserChromeClient.getInstance());
        }
        tabs[index].loadResolvedUrl(tabUrls[index]);
    }

    /**
     * Shows tab index of a pager: checks its button (marking it loaded), moves the indicator line
     * under it and scrolls the pager.
     */
    public static void switchViewPagerTab(int index, ViewPager pager, View indicator, int indicatorOffset,
            int tabWidth, RadioButton[] tabButtons) {
        if (tabButtons[index] != null) {
            tabButtons[index].setTag(Boolean.TRUE);
            tabButtons[index].setChecked(true);
        }
        if (indicator != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
            lp.leftMargin = indicatorOffset + tabWidth * index;
            indicator.requestLayout();
        }
        pager.setCurrentItem(index, true);
    }

    /** Applies the settings every app web view needs (script, storage, local templates). */
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /** Shares a text through the system chooser. */
    public static void shareText(Activity activity, String text) {
        Context context = activity != null ? activity : NineGameClientApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (activity == null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** A resource bitmap, decoded once and kept until releaseBitmap(String.valueOf(resId)). */
    public static Bitmap loadBitmap(Context context, int resId) {
        String key = String.valueOf(resId);
        synchronized (bitmaps) {
            Bitmap bitmap = bitmaps.get(key);
            if (bitmap == null || bitmap.isRecycled()) {
                try {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                } catch (OutOfMemoryError e) {
                    Logger.error(e);
                    bitmap = null;
                }
                if (bitmap != null) {
                    bitmaps.put(key, bitmap);
                }
            }
            return bitmap;
        }
    }

    public static void releaseBitmap(String key) {
        synchronized (bitmaps) {
            bitmaps.remove(key);
        }
    }

    // ---------------------------------------------------------------- data

    /** The JSON describing an installed game to the server. */
    public static JSONObject buildInstalledGameJson(InstalledGameInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkgName", info.packageName);
            json.put("versionCode", info.versionCode);
            json.put("versionName", info.versionName == null ? "" : info.versionName);
            json.put("appName", info.appName == null ? "" : info.appName);
            json.put("md5", info.md5 == null ? "" : info.md5);
            json.put("installTime", info.firstInstallTime);
            if (info.gameId > 0) {
                json.put("gameId", info.gameId);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }

    /**
     * Keys a game list by package name: entries of any array value are put under their
     * pkgName/packageName; object values are kept under their key.
     */
    public static JSONObject mapPackageList(JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        Iterator<?> keys = data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = data.get(key);
            if (value instanceof JSONArray) {
                JSONArray list = (JSONArray) value;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String pkg = item.optString("pkgName", item.optString("packageName"));
                    if (!TextUtils.isEmpty(pkg)) {
                        result.put(pkg, item);
                    }
                }
            } else if (value instanceof JSONObject) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * The download request DownloadHelper takes: {"gameInfo": game, "statInfo": [stat]}; a game
     * already wrapped as {"gameInfo": ...} is unwrapped first.
     */
    public static JSONObject buildSharedParams(JSONObject gameInfo, JSONObject statInfo) {
        if (gameInfo == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            JSONObject game = gameInfo.optJSONObject("gameInfo");
            result.put("gameInfo", game != null ? game : gameInfo);
            JSONArray stats = new JSONArray();
            if (statInfo != null) {
                stats.put(statInfo);
            }
            result.put("statInfo", stats);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Last-play data of installed games: package name -> {"lastPlayTime": millis, "gameId": id}.
     */
    public static JSONObject getPlayGameSortJson() {
        String text = NineGameClientApplication.getInstance().getPrefs().getString(PREF_PLAY_GAME_SORT, null);
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return new JSONObject();
    }

    /**
     * Records that a game was played (or installed, time 0) when keep is set, or forgets it
     * (uninstalled) when not.
     */
    public static synchronized void updatePlayGameSort(String pkgName, long time, boolean keep) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        JSONObject sort = getPlayGameSortJson();
        try {
            if (keep) {
                JSONObject entry = sort.optJSONObject(pkgName);
                if (entry == null) {
                    entry = new JSONObject();
                }
                entry.put("lastPlayTime", time);
                sort.put(pkgName, entry);
            } else {
                sort.remove(pkgName);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        NineGameClientApplication.getInstance().getPrefs().edit().putString(PREF_PLAY_GAME_SORT, sort.toString()).commit();
    }

    /** A newly installed game joins the play list as not yet played. */
    public static synchronized void onPackageInstalled(DownloadRecord record, InstalledGameInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return;
        }
        JSONObject sort = getPlayGameSortJson();
        try {
            JSONObject entry = new JSONObject();
            entry.put("lastPlayTime", 0L);
            entry.put("gameId", info.gameId > 0 ? info.gameId : (record != null ? record.gameId : 0));
            sort.put(info.packageName, entry);
        } catch (JSONException e) {
            Logger.error(e);
        }
        NineGameClientApplication.getInstance().getPrefs().edit().putString(PREF_PLAY_GAME_SORT, sort.toString()).commit();
    }

    public static boolean isRecentTime(long time) {
        long now = System.currentTimeMillis();
        return time <= now && now - time < RECENT_TIME;
    }

    /**
     * True while a game has new gifts ("hasIncrKa") that came after the user last opened its gift
     * list (clickMarks: game id -> click time).
     */
    public static boolean needsIncrKaUpdate(JSONObject clickMarks, JSONObject gameInfo, String gameId) {
        if (gameInfo == null || gameInfo.optInt("hasIncrKa", 0) <= 0) {
            return false;
        }
        if (clickMarks == null || !clickMarks.has(gameId)) {
            return true;
        }
        return clickMarks.optLong(gameId, 0L) < gameInfo.optLong("modifyTime", 0L);
    }

    /**
     * True when a game's info was modified after the copy stored in readMarks (game id -> game
     * info JSON text at the time it was read); a game never read counts as new when it has a
     * modify time.
     */
    public static boolean isModifyTimeNewer(JSONObject readMarks, JSONObject gameInfo, String gameId) {
        if (gameInfo == null) {
            return false;
        }
        long modifyTime = gameInfo.optLong("modifyTime", 0L);
        if (readMarks == null || !readMarks.has(gameId)) {
            return modifyTime > 0;
        }
        try {
            JSONObject read = new JSONObject(readMarks.getString(gameId));
            return modifyTime > read.optLong("modifyTime", 0L);
        } catch (JSONException e) {
            return modifyTime > 0;
        }
    }

    // ---------------------------------------------------------------- payload cipher

    /** Encrypts a payload (HTTP body, stored log or stat, JS data); decryptInPlace reverses it. */
    public static byte[] encryptBytes(byte[] data) {
        return PayloadCipher.encrypt(data);
    }

    /**
     * Decrypts what encryptBytes produced inside the same array and returns {offset, length} of
     * the plain bytes in it. Throws IllegalArgumentException for data it did not produce.
     */
    public static int[] decryptInPlace(byte[] data) {
        return PayloadCipher.decryptInPlace(data);
    }
}
