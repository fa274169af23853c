/*
 * Serves calls from web pages. Most public static methods take the calling WebView and the page's
 * JSON argument, read its fields, and act through application-wide singletons such as the event
 * bus, shared preferences, DAOs, and the account, download and interest managers. Results go back
 * in one of two ways: as a String return value, or, when the request carries a callbackId, through
 * callbackJS, which wraps the data with genCallbackJson into {data, result, msg} and hands it to
 * JSBridgeRouter for the BrowserTab. Slow work is handed to TaskExecutor tasks together with the
 * request and WebView, and UI changes are posted as event-bus messages rather than done here. The
 * handle*Result methods turn a server response plus the page's request into that same callback
 * shape, treat a state.code beginning with 200 as success, and store gift records locally.
 */
package cn.lanvitor.api.bridge;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.BrowserUrlResolver;
import cn.lanvitor.biz.base.ui.UpgradeChecker;
import cn.lanvitor.biz.comment.CommentData;
import cn.lanvitor.biz.download.UrlDirectManager;
import cn.lanvitor.biz.install.GameRecordManager;
import cn.lanvitor.biz.install.GiftNotificationManager;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.gift.GameInfoParser;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.splash.SplashManager;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.CommentHelper;
import cn.lanvitor.biz.util.InfoLookup;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.biz.util.LookupResult;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.lib.json.FileUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.CommentDao;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.db.GiftDao2;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.model.pojo.MyGiftInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.net.dns.ApiHost;
import cn.lanvitor.page.PageId;
import cn.lanvitor.page.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供网页JS调用的本地接口
 * 注: 参数带callbackId时, 结果通过callbackJS异步回调
 */

public class NineGameClientJSBridge {
    /**
     * Matches every single-quote character. MULTILINE only changes how ^ and $ behave, and this
     * pattern has neither, so the flag does not change what it matches.
     */
    static final Pattern singleQuotePattern = Pattern.compile("'", Pattern.MULTILINE);

    /**
     * Raw static HashMap that lives as long as the class. HashMap does no locking of its own, so a
     * reader and a writer on different threads must coordinate outside it.
     */
    private static final Map cache = new HashMap();

    /**
     * 启动应用
     *
     * @param jsonObject {gameInfo:{key:{pkgName:""}}}
     */
    public static void startupApp(WebView v, JSONObject jsonObject) {
        JSONObject module = null;
        try {
            // Reads gameInfo.key.pkgName. If any level is absent, a JSONException is thrown; the
            // catch below only logs it, so the page gets no answer.
            module = jsonObject.getJSONObject("gameInfo").getJSONObject("key");
            final String packageName = module.getString("pkgName");
            // The btn_open stat is sent only on a true result. That includes the case where the
            // package is this app itself and only a toast was shown.
            if (startupApp(NineGameClientApplication.getInstance(), packageName)) {
                StatReporter.sendStatWithObject(jsonObject, "btn_open", null, null, null);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Returns true in two cases: the package is this app (a toast is shown and nothing starts), or
     * a launch intent was found and started. Returns false when the package has no launch intent
     * or starting it threw. Example: a package that is not installed gives a null intent, skips
     * the if block, and reaches rel = false.
     */
    public static boolean startupApp(NineGameClientApplication application, String packageName) {
        boolean rel = true;
        if (packageName.equals(application.getPackageName())) {
            application.showAnimationsToast(application
                    .getString(R.string.already_start_nine_game), null, 0, 0);
        } else {
            try {
                Intent it = application.getPackageManager().getLaunchIntentForPackage(
                        packageName);
                if (it != null) {
                    // An activity started from an Application context rather than from an Activity
                    // needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    application.startActivity(it);
                    return rel;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // Reached both when no launch intent exists and when starting it threw, because a
            // successful start has already returned.
            rel = false;
        }
        return rel;
    }

    public static void startDownloadApp(WebView webView, JSONObject jsonObject) {

        try {
            // The download starts first, so a broken statistics field below cannot stop it. The
            // extra stat is added only when the preference pref_key_from_notifictions_special is
            // true.
            DownloadHelper.startDownloadWithView(webView, jsonObject, true);
            NineGameClientApplication application = NineGameClientApplication.getInstance();
            Boolean hasFromNotifictionFlag = application.getPrefs().getBoolean(
                    "pref_key_from_notifictions_special", false);
            if (hasFromNotifictionFlag) {
                int msgId = application.getPrefs().getInt("pref_key_from_notifictions_id", 0);
                // Builds the stat line from btn_down, zt_xx, the request's jsonObj.gameId and the
                // stored message id, joined by backtick characters. For gameId 123 and msgId 7,
                // the four parts are btn_down, zt_xx, 123 and 7. If jsonObj.gameId is absent, this
                // throws after the download has started, and the exception is only logged.
                StatisticsManager.getInstance().addStat(
                        "btn_down`zt_xx`" + jsonObject.getJSONObject("jsonObj").getLong("gameId")
                                + "`" + msgId);
            }
        } catch (org.json.JSONException e) {
            Logger.error(e);
        }
    }

    public static void installApp(WebView webView, JSONObject jsonObject) {
        NineGameClientApplication application = NineGameClientApplication
                .getInstance();
        try {
            // Looks up the download record for gameInfo.key's gameId and pkgName. If no record
            // exists, nothing is sent to the IPC client and no stat is recorded.
            JSONObject key = jsonObject.getJSONObject("gameInfo").getJSONObject("key");
            if (null == key) {
                return;
            }
            DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
            DownloadRecord record = downloadDao
                    .findRecord(key.getInt("gameId"), key.getString("pkgName"));
            if (null != record) {
                // Message code 20007 carries the whole DownloadRecord to the IPC client. The
                // btn_install stat is sent only after that hand-off.
                application.getIpcClient().sendMessage(20007, record);
                StatReporter.sendStatWithObject(jsonObject, "btn_install", null, null, null);
            }
        } catch (JSONException e) {
            Logger.error(e);
            // This toast appears only when the request lacks a needed field. A request that simply
            // has no matching record stays silent.
            application.showAnimationsToast("启动安装失败.", null, 0, 0);
        }
    }

    public static void getCurDownloadingTasksAsync(WebView webView, JSONObject jsonObject) {
        // Wraps the request and WebView in a CallbackTask and hands it to TaskExecutor. This
        // method returns nothing to the page.
        TaskExecutor.execute(
                new CallbackTask(jsonObject, webView));
    }

    public static void getPackageState(WebView webView, JSONObject jsonObject) {
        // Same pattern with a GameInfoTask. Any answer to the page comes from that task, not from
        // here.
        TaskExecutor.execute(
                new GameInfoTask(jsonObject, webView));
    }

    /**
     * 通过json获取游戏数据
     */
    static JSONObject buildGameStateJson(JSONObject jsonObject) {
        // Builds one game's state object: {gameId, state, pkgName for play type 1, data:{network,
        // downloadedBytes, fileSize, isFollow, gameIcon}}. The play type picks the branch: type 1
        // reads the installed package state and download records, type 2 gets state 400, and any
        // other type gets state 1. An exception is logged and the partly filled object is still
        // returned, so callers must accept absent keys.
        int playType;
        JSONObject genObj = new JSONObject();
        JSONObject dataObj = new JSONObject();

        try {
            GameInfo gameInfo = new GameInfo(jsonObject);
            JSONObject gameObj = JsonUtils.getJSONObject(jsonObject, "base");
            // A game without gameId becomes -1. That value is still written out and used for the
            // DAO and follow lookups below.
            int gameId = gameInfo.getBaseInfo().getInt("gameId", -1);
            genObj.put("gameId", gameId);

            playType = gameInfo.resolvePlayType();
            if (1 == playType) {
                // 获取本地游戏对象
                NineGameClientApplication application = NineGameClientApplication.getInstance();
                final String pkgName = gameInfo.getApkInfo().getString("pkgName");
                // versionCode defaults to -1 here, while the batch builder defaults it to 0. The
                // two builders can therefore pass different versions to the state helpers for the
                // same input.
                final int version = gameInfo.getApkInfo().getInt("versionCode", -1);

                // 获取网络类型
                String networkType = NetworkUtils.getInstance().getNetworkType();

                // 获取当前状态
                String state = PackageStateHelper.getPackageState(application, gameId, pkgName, version);

                // 获取本地已下载的大小
                long downloadedBytes = 0;
                long fileSize = 0;
                DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
                DownloadRecord record = downloadDao.findRecord(gameId, pkgName);
                // When a main record exists, a packet record for the same game is added on top, so
                // the page sees one combined size. Example: main 40 of 100 bytes plus packet 10 of
                // 50 gives downloadedBytes 50 and fileSize 150. Without a main record, the packet
                // record is never checked and both values stay 0.
                if (null != record) {
                    // The DAO fills downloaded_bytes into startTime and file_length into endTime.
                    downloadedBytes = record.startTime;
                    fileSize = record.endTime;

                    // 存在附加的下载记录时，合并大小
                    record = downloadDao.findPacketRecord(gameId, pkgName);
                    if (null != record) {
                        downloadedBytes += record.startTime;
                        fileSize += record.endTime;
                    }
                }

                // 设置网络类型和下载大小
                dataObj.put("network", networkType);
                dataObj.put("downloadedBytes", downloadedBytes);
                dataObj.put("fileSize", fileSize);

                genObj.put("data", dataObj);
                genObj.put("pkgName", pkgName);
                genObj.put("state", state);
            } else if (2 == playType) {
                //网页游戏给400
                genObj.put("state", "400");
            } else {
                // Any play type other than 1 or 2 reports state 1 and gets no pkgName or size
                // fields.
                genObj.put("state", "1");
            }

            //获取是否已经关注
            dataObj.put("isFollow", InterestManager.getInstance().isInterested(gameId));
            // Follow state and icon path are added for every play type, after the branch. The icon
            // is looked up from the request's base object.
            dataObj.put("gameIcon", getLocalGameIconPath(gameObj));

            // This put is what attaches data for play type 2 and the others, whose branches never
            // attach it. For type 1 it puts the same object again, which by now also holds
            // isFollow and gameIcon.
            genObj.put("data", dataObj);
        } catch (Exception e) {
            Logger.error(e);
        }

        return genObj;
    }

    /**
     * 批量方式构建游戏json数据
     */
    static JSONObject[] buildGameStatesJson(JSONArray jsonArray) {
        // Batch form of buildGameStateJson. It returns null for a null or empty array, and
        // otherwise one object per input element in the same order. All gameIds are read first, so
        // download records and follow states come from one DAO query and one follow query instead
        // of one per game. A failure on one element is logged at verbose level and leaves that
        // element partly filled, not null.
        JSONObject[] genArray = null;
        int playType;
        if (null == jsonArray || 0 == jsonArray.length()) {
            return genArray;
        }
        genArray = new JSONObject[jsonArray.length()];
        int[] idArray = new int[jsonArray.length()];

        // 读取所有游戏id
        for (int i = 0; i < idArray.length; ++i) {
            GameInfo gameInfo = new GameInfo(JsonUtils.getJSONObject(jsonArray, i));
            // A game without gameId contributes -1 to the id list, so several such games share one
            // lookup key.
            idArray[i] = gameInfo.getBaseInfo().getInt("gameId", -1);
        }

        // 一次将所有游戏的下载状态读取到内存中
        DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
        // Both maps are keyed by gameId. The later get(gameId) boxes the int to an Integer, so a
        // lookup hits only if the maps use Integer keys.
        HashMap downloadMap = downloadDao.findRecordsByGameIds(idArray);
        HashMap framework = InterestManager.getInstance().getFollowStates(idArray);
        // 枚举json数组开始逐一设置信息
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject genObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            JSONObject gameObj;
            try {
                GameInfo gameInfo = new GameInfo(JsonUtils.getJSONObject(jsonArray, i));
                gameObj = JsonUtils.getJSONObject(JsonUtils.getJSONObject(jsonArray, i), "base");
                int gameId = gameInfo.getBaseInfo().getInt("gameId", -1);
                genObj.put("gameId", gameId);

                playType = gameInfo.resolvePlayType();
                if (1 == playType) {
                    // 获取本地游戏对象
                    NineGameClientApplication application = NineGameClientApplication
                            .getInstance();
                    final String pkgName = gameInfo.getApkInfo().getString("pkgName");
                    // Defaults to 0, unlike the -1 used by buildGameStateJson.
                    final int version = gameInfo.getApkInfo().getInt("versionCode", 0);

                    // 获取网络类型
                    String networkType = NetworkUtils.getInstance().getNetworkType();

                    // 获取当前状态
                    long dDownloading = 0;
                    long dFinished = 0;
                    String state;
                    // Unlike the single-game path, only the main record is used here and packet
                    // records are not added. Sizes can therefore differ between the two builders
                    // for the same game.
                    DownloadRecord record = (DownloadRecord) downloadMap.get(gameId);
                    if (null != record) {
                        // DAO columns: downloaded_bytes -> startTime, file_length -> endTime,
                        // state -> progress, error_state -> speed.
                        dDownloading = record.startTime;
                        dFinished = record.endTime;
                        state = PackageStateHelper.mapStateToCode(application, gameId, pkgName,
                                version, record.progress, record.versionCode, record.speed);

                    } else {
                        // With no record, the helper gets -1 as the stored state and 0 for the
                        // record's version and error fields.
                        state = PackageStateHelper.mapStateToCode(application, gameId, pkgName,
                                version, -1, 0, 0);
                    }

                    // 设置网络类型和下载大小
                    dataObj.put("network", networkType);
                    dataObj.put("downloadedBytes", dDownloading);
                    dataObj.put("fileSize", dFinished);

                    genObj.put("data", dataObj);
                    genObj.put("pkgName", pkgName);
                    genObj.put("state", state);
                } else if (2 == playType) {
                    genObj.put("state", "400");
                } else {
                    genObj.put("state", "1");
                }

                //获取关注状态
                boolean isFollow;
                // Any non-null entry counts as followed; the entry's value is not read.
                if (framework.get(gameId) != null) {
                    isFollow = true;
                } else {
                    isFollow = false;
                }
                dataObj.put("isFollow", isFollow);
                dataObj.put("gameIcon", getLocalGameIconPath(gameObj));
                genObj.put("data", dataObj);
            } catch (Exception e) {
                Logger.verbose(e);
            }
            // The object is stored even after an exception, so a non-empty input never leaves null
            // slots in the array.
            genArray[i] = genObj;
        }

        return genArray;
    }

    /**
     * Maps an icon URL to the path the image cache would use for it, or returns an empty string.
     * Only http-scheme URLs whose last path segment ends in png, jpg, jpeg or gif qualify; https
     * or any other ending gives "". Example: an http URL ending in /img/icon.PNG has segment
     * icon.PNG, which ends with png once lowercased, so the cache dir plus /icon.PNG is passed to
     * getCachedImagePath. An absent gameIcon parses as empty text with a null scheme and gives "".
     */
    private static String getLocalGameIconPath(JSONObject jsonObject) {
        String gameIconPath = "";
        Uri uri = Uri.parse(jsonObject.optString("gameIcon"));
        if (uri != null) {
            String scheme = uri.getScheme();
            String path = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(path)) {
                String low = path.toLowerCase(Locale.getDefault());
                if ("http".equalsIgnoreCase(scheme)
                        && path != null && (low.endsWith("png")
                        || low.endsWith("jpg") || low.endsWith("jpeg") || low.endsWith("gif"))) {

                    // Only the last path segment is kept. Two icons with the same file name in
                    // different directories therefore map to the same cache path.
                    String realPath = AppUtils.getImageCacheDir(NineGameClientApplication.getInstance()).getAbsolutePath() + "/" + path;
                    gameIconPath = NineGameClientApplication.getInstance().getMessageDispatcher().getCachedImagePath(realPath);
                }
            }
        }


        return gameIconPath;
    }
    /**
     * 停止下载应用
     *
     * @param jsonObject {gameInfo:{key:{gameId:0, pkgName:""}}}
     */
    public static void stopDownloadApp(WebView webView, JSONObject jsonObject) {
        // Passes gameInfo.key's gameId and pkgName, the flag true, and the whole request to
        // DownloadHelper.startDownloadByIdWithExtra. An absent field is logged at verbose level
        // and nothing is sent back to the page.
        try {
            JSONObject key = jsonObject.getJSONObject("gameInfo").getJSONObject("key");
            DownloadHelper.startDownloadByIdWithExtra(
                    key.getInt("gameId"), key.getString("pkgName"), true, jsonObject);
        } catch (JSONException e) {
            Logger.verbose(e);
        }
    }

    /**
     * 继续下载应用
     *
     * @param jsonObject {callbackId: "", gameInfo:{key:{gameId:0, pkgName:""}}}
     */
    public static void resumeDownloadApp(WebView webView, JSONObject jsonObject) {
        // All the work happens in doResumeDownload, which also answers the page when a callbackId
        // is given.
        doResumeDownload(webView, jsonObject);
    }

    /**
     * Resumes the download named by gameInfo.key. If the request carries callbackId, it answers
     * with result true, or with false plus the JSON error text when a field is absent. A null
     * request sends nothing back. When a callback is sent, the WebView must be a BrowserTab,
     * because it is cast for callbackJS.
     */
    private static void doResumeDownload(WebView webView, JSONObject jsonObject) {
        boolean rel = false;
        String errorMsg = "";
        if (null != jsonObject) {
            try {
                JSONObject key = jsonObject.getJSONObject("gameInfo").getJSONObject("key");
                DownloadHelper.resumeDownload(key.getInt("gameId"), key.getString("pkgName"),
                        jsonObject);
                rel = true;
            } catch (JSONException e) {
                NineGameClientApplication application = NineGameClientApplication.getInstance();
                // The toast and error text are produced only for malformed requests. Exceptions
                // from resumeDownload other than JSONException are not caught here.
                application.showAnimationsToast("启动下载任务失败.", null, 0, 0);
                errorMsg = e.getMessage();
                Logger.error(e);
            }
        } else {
            rel = true;
        }
        if (null != jsonObject && jsonObject.has("callbackId")) {
            try {
                callbackJS((BrowserTab) webView, jsonObject.getString("callbackId"), rel,
                        errorMsg, null);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    public static void setEnableTouchScrollForWebView(WebView webView, JSONObject jsonObject) {
        try {
            // Without a flag field, the error is logged and no event is posted.
            boolean flag = jsonObject.getBoolean("flag");
            NineGameClientApplication application = NineGameClientApplication
                    .getInstance();
            // Sends the Boolean flag and the WebView. Like most posts in this class it uses
            // argument 3; triggerEvent is the one that uses 2.
            application.getEventBus().postWithArgs(
                    EventType.WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW, Boolean.valueOf(flag),
                    3, webView);
        } catch (JSONException e) {
            Logger.error(e);
        }

    }

    /**
     * 提示信息
     *
     * @param jsonObject {"msg":String}
     */
    @Deprecated
    public static void showMessage(WebView webView, JSONObject jsonObject) {
        try {
            // Shows the page's msg as a toast. Without msg nothing appears and only a log entry is
            // written.
            final String msg = jsonObject.getString("msg");
            NineGameClientApplication client = NineGameClientApplication
                    .getInstance();
            client.showAnimationsToast(msg, null, 0, 0);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public static void showSearchDialog(WebView webView) {
        // Opens the search page with an empty keyword parameter, built from the HTML base URL for
        // the WebView's context. Example: a base X gives X/search.html?keyword= with nothing after
        // the equals sign.
        String baseUrl = PageRouter.getHtmlBaseUrl(webView.getContext());

        String url = baseUrl + "/search.html?keyword=";
        Pair p = new Pair(PageId.PAGE_ID_SEARCH_VIEW, url);
        NineGameClientApplication.getInstance().getEventBus()
                .postWithArg(EventType.SWITCH_PAGE, p, 3);

    }

    /**
     * 显示举报对话框
     */
    public static void showReportDialog(WebView webView, JSONObject jsonObject) {
        NineGameClientApplication application
                = NineGameClientApplication.getInstance();

        // Posts the whole request unchanged under SHOW_REPORT_DIALOG, without the WebView.
        application.getEventBus().postWithArg(EventType.SHOW_REPORT_DIALOG, jsonObject, 3);
    }

    /**
     * 设置标签题目
     */
    public static void setTabTitle(WebView webView, JSONObject jsonObject) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        // Posts the request together with the WebView, so the handler receives both the title data
        // and the tab it came from.
        application.getEventBus().postWithArgs(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, jsonObject, 3, webView);
    }

    /**
     * 切换标签页
     */
    public static void switchTab(WebView webView, JSONObject jsonObject) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        application.getEventBus().postWithArgs(EventType.PAGE_SWITCH_TAB, jsonObject, 3, webView);
    }

    /**
     * 设置Session数据
     *
     * @param jsonObject {key:str, value:str}
     */
    public static void setSession(WebView webView, JSONObject jsonObject) {
        try {
            // Stores key and value in the application's static cache through putCache; getSession
            // reads the same store. A request lacking either field stores nothing.
            NineGameClientApplication
                    .putCache(jsonObject.getString("key"),
                            jsonObject.getString("value"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * 获取Session数据
     *
     * @param jsonObject {key:"xxx"}
     */
    public static String getSession(WebView webView, JSONObject jsonObject) {
        // Works in two modes. Without callbackId, the value is returned directly, or null when
        // there is no entry. With callbackId, the method returns "" and sends {data:value,
        // result:true, msg:""} through callbackJS. Example: key a holding v, with callbackId c1,
        // sends data v to c1. If key is absent, the callback carries result false and the error
        // text. If callbackId is also absent, nothing is sent, because callbackJS ignores a null
        // id.
        String callbackId = null;
        String rel = null;
        boolean success = false;
        String msg = "";

        try {
            // Read first, so a call without a key is still answered (with result false).
            callbackId = jsonObject.optString("callbackId", null);
            String key = jsonObject.getString("key");
            rel = NineGameClientApplication.getCacheOrDefault(key, null);
            if (null != rel) {
                // 是否要立即销毁缓存数值
                if (jsonObject.has("clearCache") && jsonObject.getBoolean("clearCache")) {
                    NineGameClientApplication.removeCache(key);
                }
            }

            // 没有callbackId时直接返回结果
            if (callbackId == null) {
                return rel;
            }
            success = true;
        } catch (JSONException e) {
            msg = e.getMessage();
            Logger.error(e);
        }

        // The WebView must be a BrowserTab here even when callbackId is null, because the cast
        // runs before callbackJS checks the id.
        callbackJS((BrowserTab)webView, callbackId, success, msg, rel);
        return "";
    }

    /**
     * 设置应用包信息
     */
    public static void setPackageInfo(WebView webView, JSONObject jsonObject) {
        if (null != jsonObject) {
            NineGameClientApplication application = NineGameClientApplication
                    .getInstance();
            // Posts the request as a JSON string, not as an object, together with the WebView. A
            // null request posts nothing.
            application.getEventBus().postWithArgs(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT,
                    jsonObject.toString(), 3, webView);
        }
    }

    public static void addStat(WebView webView, JSONObject jsonObject) {
        if (jsonObject != null) {
            // Forwards the whole request to StatReporter with no default action. A null request is
            // only logged at warn level.
            StatReporter.sendStatWithObject(jsonObject, null, null, null, null);
        } else {
            Logger.warn("%s jsonObject is null or have no value mapped by 'key'", "JSBridge#");
        }
    }

    public static void showSlideShow(WebView webView, JSONObject jsonObject) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        // Opens the slide-show page, with the request object as the page argument inside the Pair.
        application.getEventBus()
                .postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_SLIDE_SHOW, jsonObject), 3);
    }

    /**
     * Returns the WebView's size in density-independent units as {width, height} floating-point
     * values. A view not yet laid out reports 0, so the screen's pixel size is used instead.
     * Example: width 0 on a 1080-pixel-wide screen at density 3.0 gives 1080 / 3.0 = 360.0. If the
     * division yields infinity or NaN, JSONObject.put throws and null is returned.
     */
    private static JSONObject getWebViewSizeJson(WebView webView) {
        JSONObject size = null;
        try {
            float scalef = webView.getResources().getDisplayMetrics().density;
            size = new JSONObject();
            int w = webView.getWidth();
            int h = webView.getHeight();
            if (w == 0) {
                w = webView.getResources().getDisplayMetrics().widthPixels;
            }
            if (h == 0) {
                h = webView.getResources().getDisplayMetrics().heightPixels;
            }
            size.put("width", w / scalef);
            size.put("height", h / scalef);
        } catch (JSONException e) {
            Logger.error(e);
            size = null;
        }
        return size;
    }

    private static void readFileAsync(WebView webView, JSONObject jsonObject) {
        // Asynchronous branch of readFile. The ReadFileTask receives the request and WebView, and
        // any answer to the page comes from that task.
        TaskExecutor.execute(
                new ReadFileTask(jsonObject, webView));
    }

    /**
     * Reads a text file under the HTML directory. Returns its content, or null when path or
     * encoding is absent or the path resolves outside that directory. The request path is appended
     * as plain text, so it needs its own leading separator: base /h and path /a.txt give /h/a.txt,
     * while a.txt would give /ha.txt.
     */
    private static String readFileSync(WebView webView, JSONObject jsonObject) {
        String rel = null;
        try {
            // String.valueOf turns a null HTML directory into the text null instead of throwing.
            final String baseDir = String.valueOf(NineGameClientApplication.getInstance().getHtmlDir());
            final String path = baseDir + jsonObject.getString("path");
            final String encoding = jsonObject.getString("encoding");
            if (isPathInsideDir(baseDir, path)) {
                rel = FileUtil.readFileText(path, encoding);
            }
        } catch (JSONException e) {
           Logger.error(e);
        }

        return rel;
    }

    /**
     * Canonicalizes both paths, which resolves .. segments and symbolic links. The target is
     * accepted only if it equals the base or lies below it. Example: base /h and path /h/../x
     * canonicalize to /h and /x; /x does not start with /h/, so the result is false. Any
     * IOException while canonicalizing counts as outside.
     */
    private static boolean isPathInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as /html2/a from matching a base of
            // /html.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Without callbackId, the file text is returned directly. With one, the read goes through
     * readFileAsync and this method returns null, so the page must wait for the callback.
     */
    public static String readFile(WebView webView, JSONObject jsonObject) {
        String rel = null;
        try {
            if (!jsonObject.has("callbackId")) {
                return readFileSync(webView, jsonObject);
            } else {
                readFileAsync(webView, jsonObject);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return rel;
    }

    public static void setWebViewState(WebView webView, JSONObject jsonObject) {

    }

    public static void setHitPageBottomThreshold(WebView webView, JSONObject jsonObject) {
        try {
            // The WebView must be a BrowserTab. Without a threshold field, the error is logged and
            // the earlier threshold stays.
            BrowserTab browserTab = (BrowserTab) webView;
            browserTab.setHitPageBottomThreshold(jsonObject.getInt("threshold"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public static void setNavTitle(WebView webView, JSONObject jsonObject) {
        try {
            NineGameClientApplication application = NineGameClientApplication.getInstance();
            // Posts the value string as the new title, along with the WebView. Without value,
            // nothing is posted.
            application.getEventBus().postWithArgs(EventType.WEBVIEW_EVENT_SET_TITLE,
                    jsonObject.getString("value"), 3, webView);
        } catch (JSONException e) {
            Logger.error(e);
        }

    }

    public static void setConfig(WebView webView) {
    }

    /**
     * 获取系统配置
     */
    public static String getConfig(WebView webView, JSONObject jsonObject) {
        // With no request, or no key, returns all twelve settings as one JSON string. With a key,
        // returns only that setting's string. The single-key branch covers the same twelve names
        // as the full object. An unknown key, or a JSON error before rel is set, leaves the
        // initial "{}", so callers get "{}" rather than null or "".
        String rel = "{}";

        try {

            if (jsonObject == null || !jsonObject.has("key")) {
                JSONObject json = new JSONObject();
                SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
                // image_disabled is the string 1 or 0, not a boolean, and mirrors the
                // pref_no_images preference.
                boolean noImages = prefs.getBoolean("pref_no_images", false);
                if (noImages) {
                    json.put("image_disabled", "1");
                } else {
                    json.put("image_disabled", "0");
                }

                Context context = NineGameClientApplication.getInstance();
                json.put("ch", AppUtils.getChannel(context));
                NetworkUtils networkUtils = NetworkUtils.getInstance();
                json.put("network_type", networkUtils.getNetworkType());
                json.put("h5_api_server", ApiHost.getInstance().getHostUrl());


                // Trial support needs all three checks to pass; SDK_INT greater than FROYO means
                // API 9 or newer. hasTrialService is evaluated first, and the other two are
                // skipped when it is false.
                boolean isSupportTrial = JsonUtils.hasTrialService()
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
                        && JsonUtils.isTrialEnabled();
                json.put("isSupportTrial", (isSupportTrial ? "1" : "0"));
                // The same getActivityId value is returned for the single key activity_id below.
                json.put("activity_id", getActivityId());

                // for console log params
                json.put("console_filter", "");

                // for stat log
                json.put("stat_filter", "");
                json.put("console_level", "");
                json.put("client_api_server",
                        ApiHost.getInstance().getDefaultHost());
                File imgCacheDir = AppUtils.getImageCacheDir(NineGameClientApplication.getInstance());
                String imgCachePath = "file://" + imgCacheDir.getAbsolutePath();
                json.put("image_cache_dir",
                        imgCachePath);
                String uninstallLevel = FlexParams.getValue("uninstall_level");
                // JSONObject.put with a null value removes the key, so a null uninstall_level
                // leaves that name out of the JSON instead of writing null.
                json.put("uninstall_level", uninstallLevel);
                Logger.debug(" %s getConfig json = %s", "JSBridge#", json.toString());
                rel = json.toString();
            } else {
                String key = jsonObject.getString("key");
                if ("image_disabled".equals(key)) {
                    SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
                    rel = prefs.getBoolean("pref_no_images", false) ? "1" : "0";
                } else if ("h5_api_server".equals(key)) {
                    rel = ApiHost.getInstance().getHostUrl();
                } else if ("isSupportTrial".equals(key)) {

                    boolean isSupportTrial = JsonUtils.hasTrialService()
                            && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
                            && JsonUtils.isTrialEnabled();
                    rel = isSupportTrial ? "1" : "0";
                } else if ("activity_id".equals(key)) {
                    rel = getActivityId();
                } else if ("console_filter".equals(key)) {
                    rel = "";
                } else if ("stat_filter".equals(key)) {
                    rel = "";
                } else if ("console_level".equals(key)) {
                    rel = "";
                } else if ("client_api_server".equals(key)) {
                    rel = ApiHost.getInstance().getDefaultHost();
                } else if ("image_cache_dir".equals(key)) {
                    File imgCacheDir = AppUtils.getImageCacheDir(NineGameClientApplication.getInstance());
                    rel = "file://" + imgCacheDir.getAbsolutePath();
                } else if ("uninstall_level".equals(key)) {
                    rel = FlexParams.getValue(key);
                } else if ("ch".equals(key)) {
                    Context context = NineGameClientApplication.getInstance();
                    rel = AppUtils.getChannel(context);
                } else if ("network_type".equals(key)) {
                    NetworkUtils networkUtils = NetworkUtils.getInstance();
                    rel = networkUtils.getNetworkType();
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }

        return rel;
    }

    /**
     * 加密数据并以Base64返回
     *
     * @param jsonObject {data:""}
     */
    public static String encryptDataSync(WebView webView, JSONObject jsonObject) {
        // Encrypts the bytes of data with AppUtils.encryptBytes and returns them as Base64, or
        // null when data is absent. getBytes uses the platform default charset, which is UTF-8 on
        // Android. Base64.DEFAULT inserts a newline after every 76 output characters and ends with
        // one, so the returned text contains line breaks.
        String rel = null;
        try {
            rel = Base64.encodeToString(AppUtils.encryptBytes(jsonObject.getString("data").getBytes()),
                    Base64.DEFAULT);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return rel;
    }

    /**
     * 获取权限说明
     *
     * @param jsonObject {ids:[]}
     */
    public static String getPermissionDesc(WebView webView, JSONObject jsonObject) {
        // Returns a JSON string keyed by each requested id, with def and desc taken from
        // InfoLookup. Ids without a lookup result are left out. Any error, such as an absent ids
        // array or a non-numeric entry, returns "{}". Example: ids [3, 9] where only 3 is known
        // give an object with the single key "3". A repeated id overwrites its own entry.
        String rel;
        try {
            JSONArray ids = jsonObject.getJSONArray("ids");
            JSONObject descJson = new JSONObject();
            for (int i = 0; i < ids.length(); ++i) {
                int id = ids.getInt(i);
                LookupResult result = InfoLookup.findInfo(id);
                if (result != null) {
                    JSONObject item = new JSONObject();
                    item.put("def", result.key);
                    item.put("desc", result.value);
                    descJson.put(String.valueOf(id), item);
                }
            }
            rel = descJson.toString();
        } catch (Exception e) {
            Logger.error(e);
            rel = "{}";
        }
        return rel;
    }

    /**
     * 通过Key索引规定的环境数据
     */
    public static String getEnv(WebView webView, JSONObject jsonObject) {
        // 获取相关环境对象
        NineGameClientApplication application
                = NineGameClientApplication.getInstance();

        // 获取json的Key
        String rel = null;
        // Returns one environment value as a string for the request's key, or null for an unknown
        // or absent key. The webview_real_ keys report the screen's pixel size. The
        // webview_dimension_ keys report the view's own size in density-independent units through
        // getWebViewSizeJson, falling back to the screen when the view reports 0. Numbers come
        // back as decimal text: density 3.0 gives "3.0" and a 360-unit width gives "360.0".
        try {
            final String envName = jsonObject.getString("key");

            // 获取UUID
            if ("uuid".equals(envName)) {
                rel = NineGameClientApplication.getInstance().getOrCreateUuid();
            } else if ("imei".equals(envName)) {
                rel = AppUtils.getImei(application);
            } else if ("imsi".equals(envName)) {
                rel = AppUtils.getImsi(application);
            } else if ("model".equals(envName)) {
                rel = Build.MODEL;
            } else if ("mac".equals(envName)) {
                rel = AppUtils.getMac(application);
            } else if ("network".equals(envName)) {
                rel = NetworkUtils.getInstance().getNetworkType();
            } else if ("apk_version".equals(envName)) {
                rel = InstalledAppsCollector.getVersionName(application);
            } else if ("version_code".equals(envName)) {
                rel = InstalledAppsCollector.getVersionCode(application);
            } else if ("template_version".equals(envName)) {
                rel = AppUtils.getTemplateVersion(application);
            } else if ("system_version".equals(envName)) {
                rel = Build.VERSION.RELEASE;
            } else if ("cpu_cores".equals(envName)) {
                rel = String.valueOf(JsonUtils.getCpuCores());
            } else if ("cpu_freq".equals(envName)) {
                rel = String.valueOf(JsonUtils.getCpuFrequency());
            } else if ("webview_real_width".equals(envName)) {
                Resources res = webView.getResources();
                rel = String.valueOf(res.getDisplayMetrics().widthPixels);
            } else if ("webview_real_height".equals(envName)) {
                Resources res = webView.getResources();
                rel = String.valueOf(res.getDisplayMetrics().heightPixels);
            } else if ("density".equals(envName)) {
                rel = String
                        .valueOf(webView.getResources().getDisplayMetrics().density);
            } else if ("webview_dimension_width".equals(envName)) {
                JSONObject sizeJson = getWebViewSizeJson(webView);
                if (sizeJson != null) {
                    rel = String
                            .valueOf(sizeJson.get("width"));
                }
            } else if ("webview_dimension_height".equals(envName)) {
                JSONObject sizeJson = getWebViewSizeJson(webView);
                if (sizeJson != null) {
                    rel = String
                            .valueOf(sizeJson.get("height"));
                }
            } else if ("ram_total".equals(envName)) {
                rel = String.valueOf(JsonUtils.getTotalRam());

            } else if ("storage_external".equals(envName)) {
                rel = String.valueOf(JsonUtils.getExternalStorageSize());
            } else if ("storage_internal".equals(envName)) {
                rel = String.valueOf(JsonUtils.getInternalStorageSize());
            } else if ("storage_total".equals(envName)) {
                rel = String.valueOf(JsonUtils.getTotalStorageSize());
            } else if ("mode".equals(envName)) {
                // Answers dev when Logger.isDebug is true and prod otherwise; no other mode string
                // is produced.
                rel = Logger.isDebug() ? "dev" : "prod";
            } else if ("ch".equals(envName)) {
                rel = AppUtils.getChannel(application);
            }

        } catch (JSONException e) {
            Logger.error(e);
        }

        return rel;
    }


    /**
     * 设置抽奖状态
     */
    public static void setLotteryState(WebView webView, JSONObject jsonObject) {
        // Hands the request and WebView to a LotteryStateTask on TaskExecutor; nothing is answered
        // from here.
        TaskExecutor.execute(
                new LotteryStateTask(jsonObject, webView));

    }

    /**
     * 游戏详情页可否滚动的通知
     */
    public static void setGameDetailPageScroll(WebView webView, JSONObject jsonObject) {
        // Posts the whole request with the WebView under GAME_DETAIL_VIEW_PAGE_CAN_SCROLL.
        NineGameClientApplication.getInstance().getEventBus()
                .postWithArgs(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, jsonObject, 3, webView);
    }

    /**
     * 设置原生动作状态
     */
    public static void setNativeDefaultActionState(WebView webView, JSONObject jsonObject) {
        // Unlike most posts here, the WebView is not attached, so handlers see only the request.
        NineGameClientApplication.getInstance()
                .getEventBus().postWithArg(EventType.NATIVE_DEFAULT_ACTION_STATE, jsonObject, 3);
    }

    /**
     * 延迟执行网页清理任务
     */
    public static void hackDestroyWebView(WebView webView) {
        Logger.debug("%s hackDestroyWebView called.", "JSBridge#");
        // The DestroyTabTask is scheduled 1000 ms later rather than run now, and it holds the
        // WebView until then.
        TaskExecutor.executeDelayed(1000L,
                new DestroyTabTask(webView));
    }

    /**
     * 获取预约信息
     */
    public static void getSubscribeInfos(
            WebView webView,
            JSONObject jsonObject) {
        // RespondTask takes the request first and the WebView second. ForwardTask below takes them
        // in the opposite order.
        TaskExecutor.execute(
                new RespondTask(jsonObject, webView));
    }

    public static void getMyGiftInfos(
            WebView webView,
            JSONObject jsonObject) {
        TaskExecutor.execute(
                new ForwardTask(webView,
                        jsonObject));
    }

    public static void getFollowApps(WebView webView, JSONObject jsonObject) {
        // Runs a FollowAppsTask with the request and WebView; this method returns nothing to the
        // page.
        TaskExecutor.execute(
                new FollowAppsTask(jsonObject, webView));
    }

    /**
     * 获取已经安装的游戏信息
     */
    public static void getInstalledApp(WebView webView, JSONObject jsonObject) {
        // Runs an InstallGameTask with the request and WebView; any answer comes from that task.
        TaskExecutor.execute(
                new InstallGameTask(jsonObject, webView));
    }

    /**
     * Builds the callback for a gift-subscribe response. The server's data object is copied into
     * data.data and state.code into data.code. Success needs a code starting with 200, so 200 and
     * 2000001 both pass while 500 fails. On success, a local record is stored only if the response
     * data has getStartTime. A failure takes its message from state.msg when present. Any
     * exception gives result false with the exception text.
     */
    public static JSONObject handleSubscriResult(JSONObject data, JSONObject jsonObject, JSONObject resultJsonObject) {
        boolean success = true;
        String msg = "";
        try {

            // giftInfo is read before anything is copied. A request without it returns before
            // data.data and data.code are added.
            final JSONObject giftInfo = jsonObject.getJSONObject("giftInfo");
            JSONObject realDatajSON = null;
            if (resultJsonObject.has("data")) {
                realDatajSON = resultJsonObject.getJSONObject("data");
                data.put("data", realDatajSON);
            }

            JSONObject resultState = resultJsonObject.getJSONObject("state");
            final String code = resultState.getString("code");

            data.put("code", code);

            if (code.startsWith("200") && giftInfo != null) {

                if (realDatajSON != null && realDatajSON.has("getStartTime")) {
                    Logger.debug("%s resultjSON has getStartTime, begin to insert data to database",
                            "JSBridge#");

                    final BookGiftInfo record = GameInfoParser.parseSubscribeInfo(giftInfo, realDatajSON);
                    if (null != record) {
                        GameRecordManager recordManager = GameRecordManager.getInstance();
                        //标记为当前礼包的状态
                        AccountComponent accountComponent = AccountComponent.getInstance();
                        // A logged-out user's record goes through GameRecordManager.saveRecord and
                        // a logged-in user's through GiftNotificationManager.saveGift, never both.
                        if (!accountComponent.isLogined()) {
                            recordManager.saveRecord(record);
                        } else {
                            GiftNotificationManager.getInstance().saveGift(record);
                        }

                        // The bookgiftsuccess stat is sent only when a record was parsed and
                        // stored.
                        StatReporter.sendStatWithObject(jsonObject, "bookgiftsuccess", null, null, null);
                    }
                }
            } else {

                if(resultState.has("msg")){
                    msg =  resultState.getString("msg");
                }
                success = false;
            }
        } catch (Exception ex) {
            msg = ex.getMessage();
            Logger.error(ex);
            success = false;
        }

        return genCallbackJson(success, msg, data);
    }

    /**
     * 订阅礼包
     */
    public static void subscribeGift(WebView webView, JSONObject jsonObject) {
        Logger.debug("%s subscribeGift webView: %d, jsonObject: %s", "JSBridge#", webView.hashCode(), jsonObject);
        // Logs the WebView's hash and the request, then leaves the network call to
        // RequestLauncher.subscribeGift.
        RequestLauncher.subscribeGift(webView, jsonObject);
    }

    /**
     * Builds the callback for a gift-unsubscribe response. Whenever state has a code, that code is
     * copied, the local record for the scene is deleted, and the btn_unbookgift stat is sent,
     * whatever the code's value. result stays true unless something throws, for example when the
     * request has no giftInfo or the response has no state.
     */
    public static JSONObject handleUnsubscriResult(JSONObject data, JSONObject jsonObject, JSONObject resultJsonObject) {
        String msg = "";
        boolean success = true;
        try {
            final JSONObject giftInfo = jsonObject.getJSONObject("giftInfo");
            JSONObject resultState = resultJsonObject.getJSONObject("state");
            // sceneId is read twice: as a long for the local record here, and as a string for the
            // callback data below.
            final long sceneId = JsonUtils.getLong(giftInfo, "sceneId");

            data.put("sceneId", giftInfo.getString("sceneId"));

            if (null != resultState && resultState.has("code")) {

                data.put("code", resultState.getString("code"));
                final GameRecordManager recordManager = GameRecordManager.getInstance();
                recordManager.deleteRecord(sceneId);
                final GiftNotificationManager giftService = GiftNotificationManager.getInstance();
                giftService.getGiftCountByScene(sceneId);
                //取消预约礼包
                StatReporter.sendStatWithObject(jsonObject, "btn_unbookgift", null, null, null);
            }

        } catch (Exception ex) {
            success = false;
            msg = ex.getMessage();
            Logger.error(ex);
        }

        return genCallbackJson(success, msg, data);
    }

    /**
     * 通知礼包状态变化
     */
    public static void notifyGiftChange(JSONObject jsonObject)
            throws JSONException {

        // A null request is ignored. A request without a data object throws JSONException to the
        // caller, because this method declares it instead of catching it. Only the data object is
        // posted, under GIFT_STATE_CHANGE.
        if (null == jsonObject) {
            return;
        }

        NineGameClientApplication application = NineGameClientApplication.getInstance();
        application.getEventBus().postWithArg(EventType.GIFT_STATE_CHANGE,
                jsonObject.getJSONObject("data"), 3);
    }

    /**
     * 取消订阅礼包
     */
    public static void unsubscribeGift(WebView webView, JSONObject jsonObject) {
        // Delegates to RequestLauncher.queryGiftList with the WebView and request.
        RequestLauncher.queryGiftList(webView, jsonObject);
    }

    /**
     * Builds the callback for a gift-claim response, in the same {data, code} shape as the
     * subscribe handler. On a code starting with 200, the request's giftInfo is parsed into a
     * MyGiftInfo. The record is inserted locally only when no user is logged in, but the
     * getgiftsuccess stat is sent either way once parsing succeeded. Without a code starting with
     * 200, result is false and msg comes from state.msg.
     */
    public static JSONObject handleGetGiftResult(JSONObject data, JSONObject jsonObject, JSONObject resultJsonObject) {
        String msg = "";
        boolean success = true;
        try {
            final JSONObject giftInfo = jsonObject.getJSONObject("giftInfo");
            JSONObject realDatajSON = null;
            if (resultJsonObject.has("data")) {
                realDatajSON = resultJsonObject.getJSONObject("data");
                data.put("data", realDatajSON);
            }

            JSONObject resultState = resultJsonObject.getJSONObject("state");
            if (null != resultState) {
                final String code = resultState.getString("code");
                data.put("code", code);

                // 返回码以200开头才视为成功
                if (code.startsWith("200")) {
                    final MyGiftInfo record = GameInfoParser.parseGiftInfo(giftInfo, false);
                    if (null != record) {
                        // giftCode holds the whole response data object serialized as JSON text,
                        // not a single field, or null when the response had no data.
                        record.giftCode = null != realDatajSON ? realDatajSON.toString() : null;
                        final GameRecordManager recordManager = GameRecordManager.getInstance();

                        //标记为当前礼包的状态
                        AccountComponent accountComponent = AccountComponent.getInstance();
                        if (!accountComponent.isLogined()) {
                            recordManager.insertRecord(record);
                        }
                        //取号状态
                        StatReporter.sendStatWithObject(jsonObject, "getgiftsuccess", null, null, null);
                    }

                } else {
                    if(resultState.has("msg")){
                        msg =  resultState.getString("msg");
                    }
                    success = false;
                }
            }
        } catch (Exception ex) {
            msg = ex.getMessage();
            Logger.error(ex);
            success = false;
        }

        return genCallbackJson(success, msg, data);
    }

    /**
     * 领取礼包
     */
    public static void getGift(WebView webView, JSONObject jsonObject) {
        Logger.debug("%s getGift webView: %d, jsonObject: %s", "JSBridge#", webView.hashCode(), jsonObject);
        RequestLauncher.getGift(webView, jsonObject);
    }

    /**
     * Fills a MyGiftInfo from giftInfo and marks it expired = 1 and pickupType = 0. Any exception
     * from the parser yields null, which the caller treats as nothing to store.
     */
    private static MyGiftInfo buildRegisterGift(JSONObject jsonObject) {

        MyGiftInfo record = null;

        try {
            record = new MyGiftInfo();
            GameInfoParser.fillGiftInfo(record, jsonObject);
            record.expired = 1;
            record.pickupType = 0;
        } catch (Exception ex) {
            Logger.error(ex);
            record = null;
        }
        return record;
    }


    /**
     * Same flow as handleGetGiftResult, but the record comes from buildRegisterGift, so it carries
     * expired = 1 and pickupType = 0. Response fields are written into retjSON, which also becomes
     * the data part of the returned callback.
     */
    public static JSONObject handleRegisterGiftResult(JSONObject retjSON, JSONObject jsonObject, JSONObject resultJsonObject) {

        String msg = "";
        boolean success = true;
        try {
            final JSONObject giftInfoJSON = jsonObject.getJSONObject("giftInfo");
            JSONObject realDatajSON = null;
            if (resultJsonObject.has("data")) {
                realDatajSON = resultJsonObject.getJSONObject("data");
                retjSON.put("data", realDatajSON);
            }

            JSONObject resultState = resultJsonObject.getJSONObject("state");
            if (null != resultState) {
                final String code = resultState.getString("code");
                retjSON.put("code", code);

                // 返回码以200开头才视为成功
                if (code.startsWith("200")) {

                    final MyGiftInfo record = buildRegisterGift(giftInfoJSON);
                    if (null != record) {
                        record.giftCode = null != realDatajSON ? realDatajSON.toString() : null;
                        final GameRecordManager recordManager = GameRecordManager.getInstance();

                        //标记为当前礼包的状态
                        AccountComponent accountComponent = AccountComponent.getInstance();
                        if (!accountComponent.isLogined()) {
                            recordManager.insertRecord(record);
                        }
                        //取号状态
                        StatReporter.sendStatWithObject(jsonObject, "getgiftsuccess", null, null, null);
                    }

                } else {
                    if(resultState.has("msg")){
                        msg =  resultState.getString("msg");
                    }
                    success = false;
                }
            }
        } catch (Exception ex) {
            msg = ex.getMessage();
            Logger.error(ex);
            success = false;
        }

        return genCallbackJson(success, msg, retjSON);
    }

    /**
     * 注册网页游戏礼包
     *
     * @param webView    webview对象
     * @param jsonObject 请求结构
     */
    public static void registerGift(WebView webView, JSONObject jsonObject) {
        // Delegates the request to RequestLauncher.registerGift.
        RequestLauncher.registerGift(webView, jsonObject);
    }

    /**
     * Like buildRegisterGift, but sets only pickupType = 1; expired keeps whatever fillGiftInfo or
     * the constructor left.
     */
    private static MyGiftInfo buildDredgeGift(JSONObject jsonObject) {

        MyGiftInfo record = null;

        try {
            record = new MyGiftInfo();
            GameInfoParser.fillGiftInfo(record, jsonObject);
            record.pickupType = 1;
        } catch (Exception ex) {
            Logger.error(ex);
            record = null;
        }
        return record;
    }


    /**
     * Differs from the other gift handlers in two ways. On success it adds an empty giftName to
     * the callback data, and it inserts the record whether or not a user is logged in.
     * countRecords runs for the record's giftId before the insert, and the btn_diggift stat
     * follows the insert.
     */
    public static JSONObject handledredgeGiftResult(
            JSONObject data, JSONObject jsonObject, JSONObject resultJsonObject) {

        String msg = "";
        boolean success = true;
        try {
            final JSONObject giftInfo = jsonObject.getJSONObject("giftInfo");
            JSONObject realDatajSON = null;
            if (resultJsonObject.has("data")) {
                realDatajSON = resultJsonObject.getJSONObject("data");
                data.put("data", realDatajSON);
            }

            JSONObject resultState = resultJsonObject.getJSONObject("state");
            final String code = resultState.getString("code");
            data.put("code", code);

            if (code.startsWith("200")) {
                data.put("giftName", "");
                final MyGiftInfo record = buildDredgeGift(giftInfo);

                if (null != record) {
                    record.giftCode = null != realDatajSON ? realDatajSON.toString() : null;
                    final GameRecordManager recordManager = GameRecordManager.getInstance();

                    recordManager.countRecords(record.giftId);
                    recordManager.insertRecord(record);

                    StatReporter.sendStatWithObject(jsonObject, "btn_diggift", null, null, null);
                }

            } else {
                if(resultState.has("msg")){
                    msg =  resultState.getString("msg");
                }
                success = false;
            }

        } catch (Exception ex) {
            msg = ex.getMessage();
            Logger.error(ex);
            success = false;
        }

        return genCallbackJson(success, msg, data);
    }

    public static void dredgeGift(WebView webView, JSONObject jsonObject) {
        // Delegates the request to RequestLauncher.syncGiftSettings.
        RequestLauncher.syncGiftSettings(webView, jsonObject);
    }

    /**
     * 读取保存的礼包信息
     */
    public static String readGiftInfo(WebView webView, JSONObject jsonObject) {
        // Returns the stored giftCode text for a gift, or "" when the request is null, no record
        // matches, the record has no code, or anything throws. A non-zero storeId takes priority
        // and is looked up with getGiftById; otherwise sceneId goes to getGiftByGiftId. Example:
        // {sceneId: 8} with no storeId searches getGiftByGiftId with 8.
        String rel = "";

        try {
            Logger.debug("%s call readGiftInfo", "JSBridge#");
            if (null != jsonObject) {
                final long sceneId = JsonUtils.getLong(jsonObject, "sceneId");
                int storeId = 0;
                if (jsonObject.has("storeId")) {
                    storeId = jsonObject.getInt("storeId");
                }

                GiftDao2 recordDao = DaoFactory.getDao(GiftDao2.class);
                MyGiftInfo record = null;
                if (0 != storeId) {
                    record = recordDao.getGiftById(storeId);
                } else {
                    record = recordDao.getGiftByGiftId(sceneId);
                }

                if (null != record && null != record.giftCode) {
                    rel = record.giftCode;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return rel;
    }

    /**
     * 打开窗口
     *
     * @param webView    web对象
     * @param jsonObject json对象
     */
    public static void openWindow(WebView webView, JSONObject jsonObject) {
        // Opens the request's url according to its target. The url's query values are merged into
        // params, and the url is rebuilt by lookupUrlWithParams. An http url may first be taken
        // over by UrlDirectManager when the tab allows it. Otherwise the target decides: self
        // loads in this WebView, blank opens a web dialog page, system opens the external browser,
        // and any other value goes to AppUtils.switchToPage under that name. Only JSONException is
        // caught.
        Logger.debug("%s openWindow jsonObject: %s", "JSBridge#", jsonObject);

        try {
            String targetUrl = null;
            if (jsonObject.has("url")) {
                targetUrl = jsonObject.optString("url");
            }

            JSONObject mapper = AppUtils.parseQueryParams(targetUrl, false);

            JSONObject jsonObj;
            if (jsonObject.has("params")) {
                jsonObj = jsonObject.optJSONObject("params");
            } else {
                jsonObj = new JSONObject();
            }

            JSONObject optionsJson = null;
            if (jsonObject.has("options")) {
                optionsJson = jsonObject.optJSONObject("options");
            }

            // When options.replace is true, POP_PAGE is posted with the whole request before any
            // of the navigation below.
            boolean replace = optionsJson != null && optionsJson.has("replace") && optionsJson.getBoolean("replace");
            if (replace) {
                NineGameClientApplication application = NineGameClientApplication.getInstance();
                application.getEventBus().postWithArg(EventType.POP_PAGE, jsonObject, 3);
            }

            // The target is resolved from the request's url, its parsed query and the whole
            // request, before the url is rebuilt.
            final String target = AppUtils.resolveTarget(targetUrl, mapper, jsonObject);
            Logger.debug("%s openWindow target: %s", "JSBridge#", target);

            // lookupUrlWithParams writes the url's own query values into jsonObj, overwriting
            // params with the same name, and switchToPage later receives those merged values.
            // Example: url /game.html?gameId=5 with params {from:home} leaves jsonObj holding from
            // home and gameId 5.
            String url = lookupUrlWithParams(targetUrl, mapper, jsonObj);
            Logger.debug("%s openWindow url: %s", "JSBridge#", url);
            // 优先进行嵌入判定
            boolean needFallbackNormalTarget = true;
            // Only urls starting with http, which covers https, are offered to UrlDirectManager;
            // any other url goes straight to the target branches.
            if (null != url && url.startsWith("http")) {
                // 已被当前页处理时,不再进行后面的target判定
                if (BrowserTab.canHandleUrlDirection(webView)) {
                    // handleUrl returning true means the url was dealt with there, and no target
                    // branch runs.
                    needFallbackNormalTarget = !UrlDirectManager.handleUrl(url, webView.getUrl());
                }
            }

            if (needFallbackNormalTarget) {
                if ("self".equals(target)) {
                    webView.loadUrl(url);
                } else if ("blank".equals(target)) {
                    // The dialog page receives the url, the owning WebView, the options object
                    // (possibly null), and the callbackId when the request has one.
                    HashMap<String, Object> params = new HashMap<String, Object>(4);
                    params.put("url", url);
                    params.put("owner", webView);
                    params.put("options", optionsJson);
                    if (jsonObject.has("callbackId")) {
                        params.put("callbackId", jsonObject.getString("callbackId"));
                    }
                    Pair pair = new Pair(PageId.PAGE_ID_WEB_DIALOG_PAGE, params);
                    NineGameClientApplication application = NineGameClientApplication.getInstance();
                    application.getEventBus().postWithArg(EventType.SWITCH_PAGE, pair, 3);
                } else if ("system".equals(target)) {
                    AppUtils.openInBrowser(url);
                } else if ("fullscreen".equals(target)) {
                    AppUtils.switchToPage("fullscreen",
                            jsonObj, url);
                } else if ("activity".equals(target)) {
                    AppUtils.switchToPage("activity",
                            jsonObj, url);
                } else {
                    AppUtils.switchToPage(target,
                            jsonObj, url);
                }
            }

        } catch (JSONException e) {
            Logger.error(e);

        }
    }

    /**
     * @param url        url地址
     * @param mapper     参数表
     * @param jsonObject 带入对象
     * @return 映射后的地址
     */
    public static String lookupUrlWithParams(
            String url,
            JSONObject mapper,
            JSONObject jsonObject) {
        String webUrl = url;
        if (null == url) {
            return webUrl;
        }
        // 处理参数
        BrowserUrlResolver urlMapper = NineGameClientApplication.getInstance().getUrlMapper();
        if (null != mapper) {
            try {
                JSONArray keys = mapper.names();
                if (null != keys) {
                    for (int i = 0, len = keys.length(); i < len; ++i) {
                        String key = keys.getString(i);
                        // An existing value in jsonObject with the same key is replaced, so the
                        // url's own query wins over the passed parameters.
                        jsonObject.put(key, mapper.getString(key));
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        // 处理URL的相对路径映射
        if (webUrl.startsWith("/")) {
            webUrl = NineGameClientApplication.getInstance().getHtmlDir() + webUrl;
        }

        // index.html?gameId=xxx -> index.html
        int index = webUrl.indexOf("?");
        if (index != -1) {
            // Everything from the first ? onward is dropped, including any # fragment that follows
            // it; the query is then rebuilt from jsonObject alone.
            webUrl = webUrl.substring(0, index);
        }
        webUrl += AppUtils.toQueryString(jsonObject);
        if (webUrl.startsWith("/")) {
            webUrl = "file://" + webUrl;
        }
        webUrl = urlMapper.mapUrl(webUrl);
        return webUrl;
    }

    /**
     * 关闭窗口
     *
     * @param webView    webview对象
     * @param jsonObject json数据
     */
    public static void closeWindow(
            WebView webView,
            JSONObject jsonObject) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        // Posts POP_PAGE with the request, the same event openWindow posts for replace.
        application.getEventBus().postWithArg(EventType.POP_PAGE, jsonObject, 3);
    }

    /**
     * 设置剪切板数据
     *
     * @param webView    webview
     * @param jsonObject {value:""}
     */
    @SuppressLint("NewApi")
    public static void setClipboard(
            WebView webView,
            JSONObject jsonObject) {
        // Puts the trimmed value on the clipboard; without a value, the clipboard stays unchanged.
        // API 11 and newer use ClipData with no label; older releases use
        // android.text.ClipboardManager.setText.
        try {

            String text = null;
            if (jsonObject.has("value")) {
                text = jsonObject.getString("value");
            }

            if (null == text) {
                return;
            }

            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard = (ClipboardManager)
                        webView.getContext().getSystemService(
                                Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text.trim());
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                        webView.getContext().getSystemService(
                                Context.CLIPBOARD_SERVICE);
                clipboard.setText(text.trim());
            }
        } catch (JSONException e) {
            Logger.warn("%s could not get data from webview :%s , %s", "JSBridge#",
                    jsonObject, e);
        }
    }

    /**
     * 获取剪切板数据
     *
     * @param webView webview
     */
    @SuppressLint("NewApi")
    public static String getClipboard(WebView webView) {
        // Returns the clipboard text, or "" when there is no primary clip. On API 11 and newer,
        // the first item is turned into text with coerceToText, which also converts URI and intent
        // items, so a non-plain-text clip still yields a string. That text is returned untrimmed,
        // while older releases return it trimmed.
        String rel = "";
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager)
                    webView.getContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                ClipData.Item item = clipData.getItemAt(0);
                if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    CharSequence text = item.getText();
                    if (null != text) {
                        text.toString();
                    }
                }
                CharSequence text = item.coerceToText(webView.getContext());
                rel = text.toString();
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    webView.getContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            rel = text.toString().trim();
        }

        return rel;
    }


    public static void followApp(WebView webView, JSONObject jsonObject) {
        // Runs a FollowAppTask with the request and WebView; this method answers nothing itself.
        TaskExecutor.execute(
                new FollowAppTask(jsonObject, webView));
    }

    public static void unfollowApp(WebView webView, JSONObject jsonObject) {
        // Runs an UnbookTask with the request and WebView; this method answers nothing itself.
        TaskExecutor.execute(
                new UnbookTask(jsonObject, webView));
    }

    /**
     * Answers a follow or unfollow attempt and broadcasts it. The array from
     * buildFollowJsonArrayWithCode is built first. A failure gets a message such as delete
     * interested game failed! gameId:42 for follow false and gameId 42. The WebView must be a
     * BrowserTab for the callback.
     */
    static void onFollowResult(boolean success, Object data, int gameId, String packageName,
            boolean follow, WebView webView, String callbackId, int lookupCode) {
        JSONArray jsonArray = InterestManager.buildFollowJsonArrayWithCode(gameId, packageName,
                follow, lookupCode);
        String msg = "";
        if (!success) {
            msg = (follow ? "add" : "delete") + " interested game failed! gameId:" + gameId;
        }

        // Only a successful follow records bookonlinegamesuccess. Its a1 comes from the server
        // data: either the object itself or the first element of an array.
        if (success && follow) {
            JSONObject jSON = null;
            if (data instanceof JSONObject) {
                jSON = (JSONObject) data;
            } else if (data instanceof JSONArray) {
                JSONArray jsonArrayTemp = (JSONArray) data;
                final int len = jsonArrayTemp == null ? 0 : jsonArrayTemp.length();
                if (len > 0) {
                    jSON = JsonUtils.getJSONObject(jsonArrayTemp, 0);
                }
            }

            // Add Book stat
            final String a1 = JsonUtils.getString(jSON, "a1");
            StatisticsManager.getInstance().addStat("bookonlinegamesuccess", a1, gameId + "", "");
        }

        JSONObject retItemJson = new JSONObject();
        try {
            // The callback data is the array's first element. An empty array throws here and
            // leaves the empty object created above.
            retItemJson = (JSONObject) jsonArray.get(0);
        } catch (JSONException e) {
            Logger.error(e);
        }

        callbackJS((BrowserTab) webView, callbackId, success, msg,
                retItemJson);
        // 发射订阅列表更改事件
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        // Posted after the callback and also on failure, so FOLLOW_STATE_CHANGE listeners see
        // every attempt together with the whole array.
        application.getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE,
                jsonArray, 3);
    }

    public static String isFollowApp(WebView webView, JSONObject jsonObject) {
        // Returns "true" when gameInfo.key.gameId is followed and "" otherwise, never "false". An
        // absent gameId also gives "".
        String rel = "";
        if (null != jsonObject) {
            try {
                JSONObject gameObj = jsonObject.getJSONObject("gameInfo").getJSONObject("key");
                final int gameId = gameObj.getInt("gameId");

                boolean isInterested = InterestManager
                        .getInstance().isInterested(gameId);
                if (isInterested) {
                    rel = "true";
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        return rel;
    }

    /**
     * 触发网络API调用
     *
     * @param webView    web view
     */
    public static void DataApi(WebView webView, JSONObject jsonObject) {
        // Logs the full request and passes it to RequestLauncher.syncGiftCheck; sendRequest below
        // is the same call under another name.
        Logger.debug("DataApiTest# dataApi received params=" + jsonObject.toString());
        RequestLauncher.syncGiftCheck(webView, jsonObject);
    }

    public static void sendRequest(WebView webView, JSONObject jsonObject) {
        DataApi(webView, jsonObject);
    }

    /**
     * 设置缓存数据
     *
     * @param jsonObject 含Key-value
     */
    public static void setCache(WebView webView, JSONObject jsonObject) {
        // A null request is ignored; otherwise a SetCacheTask receives the whole request through
        // TaskExecutor.
        if (null != jsonObject) {
            TaskExecutor.execute(
                    new SetCacheTask(jsonObject));
        }
    }

    /**
     * 获取缓存Key值
     *
     * @param jsonObject {key, clearCache}
     */
    public static String getCache(WebView webView, JSONObject jsonObject) {
        // Reads through the CacheManager from getResourceLoader, not through the static
        // application cache used by setSession and getSession. Returns "" for a null request or
        // one without key. Otherwise returns the stored value, which is removed afterwards when
        // clearCache is true, so this call still sees it.
        String json = "";
        if (null == jsonObject) {
            return json;
        }

        String key = null;
        CacheManager cacheManager = NineGameClientApplication.getInstance().getResourceLoader();
        try {
            if (jsonObject.has("key")) {
                key = jsonObject.getString("key");
            }

            if (key != null) {
                json = cacheManager.getValue(key);
                if (jsonObject.has("clearCache") && jsonObject.getBoolean("clearCache")) {
                    cacheManager.remove(key);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return json;
    }

    /**
     * 保存统计字段，用于进入游戏详情页面的统计
     *
     * @param webView    web view
     */
    public static void setPageActionStat(WebView webView, JSONObject jsonObject) {
        // Saves value under open_game_detail_page_from_which_page. commit writes synchronously
        // before returning. A request without value changes nothing.
        if (jsonObject.has("value")) {
            try {
                Logger.debug("%s setPageActionStat: %s", "JSBridge#", jsonObject.getString("value"));
                NineGameClientApplication.getInstance().getPrefs().edit()
                        .putString("open_game_detail_page_from_which_page", jsonObject.getString("value")).commit();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * 构建带版本名的callback对象
     */
    public static JSONObject genCallbackJsonForSocketService(boolean success, String msg,
            Object jsonData) {
        // Adds versionName to the data, then wraps it with genCallbackJson. A JSONObject argument
        // is changed in place. Any other value, such as a JSONArray or a string, is replaced by a
        // new object holding only versionName, so that data does not reach the callback.
        JSONObject data = new JSONObject();
        try {
            String versionName = InstalledAppsCollector.getVersionName(NineGameClientApplication.getInstance());
            if (jsonData != null && jsonData instanceof JSONObject) {
                ((JSONObject) jsonData).put("versionName", versionName);
            } else {
                jsonData = new JSONObject();
                ((JSONObject) jsonData).put("versionName", versionName);
            }
            data = genCallbackJson(success, msg, jsonData);
        } catch (JSONException e) {
            Logger.verbose(e);
        }
        return data;
    }

    /**
     * 构建callback对象
     */
    public static JSONObject genCallbackJson(boolean success, String msg,
            Object jsonData) {

        // Returns {data, result, msg}. JSONObject.put with null removes the key, so null data or a
        // null msg leaves that key out instead of writing null. Example: (true, "", null) gives
        // {"result":true,"msg":""}.
        JSONObject data = new JSONObject();
        try {
            data.put("data", jsonData);
            data.put("result", success);
            data.put("msg", msg);
        } catch (JSONException e) {
            Logger.verbose(e);
        }

        return data;
    }

    /**
     * 操作码回调
     */
    public static void callbackJS(BrowserTab browserTab,
             String callbackId, boolean success, String msg, Object jsonObject) {

        // A null callbackId makes this call do nothing. An empty callbackId is not null and is
        // still routed to JSBridgeRouter.
        if (null != callbackId) {
            final JSONObject json = genCallbackJson(success, msg, jsonObject);
            Logger.debug("%s callbackJS callbackId %s %s ", "JSBridge#", callbackId, json);
            JSBridgeRouter.callbackWithJson(browserTab, callbackId, json);
        }
    }

    /**
     * 通过游戏详情给出的游戏对象获取游戏类型
     */
    public static int getPlayType(JSONObject jsonObject) {
        // Returns -1 for a null object, otherwise whatever GameInfo.resolvePlayType decides. The
        // state builders above handle 1 and 2 separately and treat every other value alike.
        int rel = -1;
        if (null != jsonObject) {
            GameInfo gameInfo = new GameInfo(jsonObject);
            rel = gameInfo.resolvePlayType();
        }
        return rel;
    }

    /**
     * 注册事件
     *
     * @param jsonObject {type: 'a', params:"xxxxx"}
     */
    public static void registerEvent(WebView webView, JSONObject jsonObject) {
        // Stores params, which can be any JSON value or null when absent, on the BrowserTab under
        // the type name. A missing or empty type registers nothing. Errors go to printStackTrace
        // rather than to Logger.
        Logger.debug("registerEvent:jsonObject:" + jsonObject.toString());
        Object data = null;
        String type = null;
        try {
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }

            if (jsonObject.has("params")) {
                data = jsonObject.get("params");
            }

            if (null != type && type.length() > 0) {
                BrowserTab tapUnit = (BrowserTab) webView;
                tapUnit.addJsHandler(type, data);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
    }

    /**
     * 反注册
     */
    public static void unregisterEvent(WebView webView, JSONObject jsonObject) {
        Logger.debug("unregisterEvent:jsonObject:" + jsonObject.toString());
        String type = null;
        try {
            // type is required here, unlike registerEvent; without it, only a stack trace is
            // printed and no handler is removed.
            type = jsonObject.getString("type");
            BrowserTab tapUnit = (BrowserTab) webView;
            tapUnit.removeJsHandler(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 触发事件回调
     */
    public static void triggerEvent(WebView webView, JSONObject jsonObject) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        // Posts with argument 2, the only post in this class that does not use 3, and without the
        // WebView.
        application.getEventBus().postWithArg(EventType.WEBVIEW_EVENT_TRIGGERED, jsonObject, 2);
    }

    /**
     * 下载图片
     */
    public static void downloadImage(WebView webView, JSONObject jsonObject) {
        // Runs a DownloadImageTask with the request and WebView; this method returns nothing to
        // the page.
        TaskExecutor.execute(
                new DownloadImageTask(jsonObject, webView));
    }

    /**
     * 检测升级
     *
     * @param webView 浏览器窗口
     */
    public static void checkClientUpdate(WebView webView) {
        // Uses the MainActivity instance, not the WebView's context, and passes false to
        // checkUpdate.
        new UpgradeChecker(MainActivity.getInstance()).checkUpdate(false);
    }

    public static void searchGift(WebView webView, JSONObject jsonObject) {
        try {
            // Needs both url and data; if either is absent, the error is logged and no search
            // starts.
            GiftSearch.search(jsonObject.getString("url"), jsonObject.getString("data"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * 获取查询结果
     * @param webView web view 对象
     */
    public static String getSearchResult(WebView webView) {
        // Returns whatever GiftSearch currently reports, independent of the WebView passed in.
        return GiftSearch.getSearchResult();
    }

    /**
     * 登录
     * @param webView web view 对象
     */
    public static void login(WebView webView, JSONObject jsonObject) {
        // Fills a PromptParams of type 2 from loginInfo, then starts login with an
        // AccountOpCallback holding the WebView, the callbackId and the prompt. The field names do
        // not line up: title takes tag, subtitle takes type, button text takes title, hint takes
        // content, message takes accountType, and footer takes account. Without loginInfo, the
        // first read throws, the error is logged, and login still starts with the unfilled
        // PromptParams. optString gives "" when callbackId is absent.
        if (null != jsonObject) {
            // set callbackId
            String callbackId = jsonObject.optString("callbackId");
            PromptParams promptParams = new PromptParams(2);
            try {
                JSONObject loginInfo = jsonObject.optJSONObject("loginInfo");
                JSONObject statInfo = jsonObject.optJSONObject("statInfo");
                promptParams.setTitle(loginInfo.optString("tag"));
                promptParams.setSubtitle(loginInfo.optString("type"));
                promptParams.setButtonText(loginInfo.optString("title"));
                promptParams.setHint(loginInfo.optString("content"));
                promptParams.setMessage(loginInfo.optString("accountType"));
                promptParams.setFooter(loginInfo.optString("account"));
                promptParams.setItem(promptParams.parseItem(statInfo));

            } catch (Exception e) {
                Logger.error(e);
            }

            AccountComponent.getInstance().login(new AccountOpCallback(webView, callbackId, promptParams));
        }
    }

    /**
     * 获取用户帐号信息
     * @param webView web view对象
     */
    public static String getAccountInfo(WebView webView) {
        // Returns {"data":{sid, ucid, nickName}} when a user is logged in and {"data":{}}
        // otherwise; a null field is dropped from data rather than written as null.
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            if (AccountComponent.getInstance().isLogined()) {
                data.put("sid", AccountComponent.getInstance().getSid());
                data.put("ucid", AccountComponent.getInstance().getUcid());
                data.put("nickName", AccountComponent.getInstance().getNickname());
            }
            json.put("data", data);
        } catch (JSONException e) {
            Logger.error(e);
        }

        Logger.debug("%s getAccountInfo done", "JSBridge#");

        return json.toString();
    }

    public static void popCommentDialog(WebView webView, JSONObject jsonObject) {
        // Parses the comment target, records a stat from its statInfo action and a1 plus the
        // parsed key, then shows the comment dialog with a JsEvalCallback carrying the parsed data
        // and the WebView.
        Logger.debug("popCommentDialog#comment jsonObject=" + jsonObject.toString());
        CommentData shareData = CommentHelper.parseGameInfo(jsonObject);
        StatisticsManager.getInstance().addStat(shareData.statInfo.action, shareData.statInfo.a1, shareData.key, "");

        CommentDao db = DaoFactory.getDao(CommentDao.class);
        CommentHelper
                .showCommentDialog(new JsEvalCallback(shareData, webView));

    }

    public static void share(WebView webView, JSONObject jsonObject) {
        // If a stat target exists but has no action, btn_share is filled in as the action before
        // the params go to ShareHelper.
        Logger.debug("Share# share jsonObject=" + jsonObject.toString());
        ShareParams params = parseShareInfo(jsonObject);
        if (params != null && params.getTarget() != null && TextUtils.isEmpty(params.getTarget().action)) {
            StatInfo clickAction = params.getTarget();
            clickAction.action = "btn_share";
            params.setTarget(clickAction);
        }
        ShareHelper.shareParams(params);
    }

    public static void setShareInfo(WebView webView, JSONObject jsonObject) {
        // Applies the same defaulting as share, but instead of sharing now it posts the params
        // with the WebView under WEBVIEW_EVENT_SET_SHARE_INFO. A request with neither shareInfo
        // nor shareText posts nothing.
        ShareParams params = parseShareInfo(jsonObject);
        if (params != null) {
            if (params.getTarget() != null && TextUtils.isEmpty(params.getTarget().action)) {
                StatInfo clickAction = params.getTarget();
                clickAction.action = "btn_share";
                params.setTarget(clickAction);
            }
            NineGameClientApplication application = NineGameClientApplication.getInstance();
            application.getEventBus().postWithArgs(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, params, 3, webView);
        }
    }

    /**
     * Reads shareInfo, falls back to shareText, and returns null when neither object exists. The
     * nine text fields are copied by name into ShareParams. statInfo may be an object, or an array
     * whose first element is used. The disabled flag reaches setSent only when a statInfo value is
     * present at all, even one that is neither an object nor an array.
     */
    private static ShareParams parseShareInfo(JSONObject jsonObject) {
        JSONObject shareInfoJSON = JsonUtils.getJSONObject(jsonObject, "shareInfo");
        if (shareInfoJSON == null) {
            shareInfoJSON = JsonUtils.getJSONObject(jsonObject, "shareText");
        }

        ShareParams shareParams = null;
        if (shareInfoJSON != null) {
            String title = JsonUtils.getString(shareInfoJSON, "title");
            String content = JsonUtils.getString(shareInfoJSON, "content");
            String shareUrl = JsonUtils.getString(shareInfoJSON, "shareUrl");
            String imgUrl = JsonUtils.getString(shareInfoJSON, "imgUrl");
            String iconUrl = JsonUtils.getString(shareInfoJSON, "iconUrl");
            String adWord = JsonUtils.getString(shareInfoJSON, "adWord");
            String adUrl = JsonUtils.getString(shareInfoJSON, "adUrl");
            String platform = JsonUtils.getString(shareInfoJSON, "platform");
            String from = JsonUtils.getString(shareInfoJSON, "from");


            shareParams = new ShareParams();
            shareParams.putParam("title", title);
            shareParams.putParam("content", content);
            shareParams.putParam("shareUrl", shareUrl);
            shareParams.putParam("imgUrl", imgUrl);
            shareParams.putParam("iconUrl", iconUrl);
            shareParams.putParam("adWord", adWord);
            shareParams.putParam("adUrl", adUrl);
            shareParams.putParam("platform", platform);
            shareParams.putParam("from", from);

            Object obj = JsonUtils.opt(jsonObject, "statInfo");
            if (obj != null) {
                JSONObject statInfoJSON = null;
                if (obj instanceof JSONObject) {
                    statInfoJSON = (JSONObject) obj;
                } else if (obj instanceof JSONArray) {
                    statInfoJSON = ((JSONArray) obj).optJSONObject(0);
                }
                if (statInfoJSON != null) {
                    StatInfo statInfo = new StatInfo();
                    statInfo.action = statInfoJSON.optString("action");
                    statInfo.a1 = statInfoJSON.optString("a1");
                    statInfo.a2 = statInfoJSON.optString("a2");
                    statInfo.a3 = statInfoJSON.optString("a3");
                    if (statInfo.action == null) {
                        statInfo.action = "";
                    }
                    if (statInfo.a1 == null) {
                        statInfo.a1 = "";
                    }
                    if (statInfo.a2 == null) {
                        statInfo.a2 = "";
                    }
                    if (statInfo.a3 == null) {
                        statInfo.a3 = "";
                    }
                    shareParams.setTarget(statInfo);
                }
                shareParams.setSent(JsonUtils.getBoolean(jsonObject, "disabled"));
            }
        }

        return shareParams;
    }

    /**
     * 设置收藏信息，以便通知到主控件
     *
     * @param webView    web view 对象
     * @param jsonObject json结构数据
     */
    public static void setFavoriteInfo(WebView webView, JSONObject jsonObject) {
        // Posts a ListItem built from favoriteInfo together with the WebView; without
        // favoriteInfo, nothing is posted.
        ListItem item = parseFavoriteInfo(jsonObject);
        if (item != null) {
            NineGameClientApplication application = NineGameClientApplication.getInstance();
            application.getEventBus().postWithArgs(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, item, 3, webView);
        }
    }

    /**
     * 解析获取收藏信息
     *
     * @param jsonObject json结构数据
     * @return {@link ListItem}
     */
    private static ListItem parseFavoriteInfo(JSONObject jsonObject) {
        // Builds a ListItem from favoriteInfo's title, gameId, gameName, url and logo, all read as
        // strings. A stat task from statInfo is attached, taken either as an object or as an
        // array's first element. Returns null when favoriteInfo is absent.
        JSONObject itemJSON = JsonUtils.getJSONObject(jsonObject, "favoriteInfo");
        ListItem result = null;
        if (itemJSON == null) {
            result = null;
        } else {
            Object obj = JsonUtils.opt(jsonObject, "statInfo");
            String title = JsonUtils.getString(itemJSON, "title");
            String gameId = JsonUtils.getString(itemJSON, "gameId");
            String gameName = JsonUtils.getString(itemJSON, "gameName");
            String url = JsonUtils.getString(itemJSON, "url");
            String logo = JsonUtils.getString(itemJSON, "logo");

            result = new ListItem(title, gameId, gameName, url, logo);
            if (obj != null) {
                // 做任务统计
                JSONObject statInfoJSON = null;
                if (obj instanceof JSONObject) {
                    statInfoJSON = (JSONObject) obj;
                } else if (obj instanceof JSONArray) {
                    statInfoJSON = ((JSONArray) obj).optJSONObject(0);
                }
                if (statInfoJSON != null) {
                    StatInfo taskAction = new StatInfo();
                    taskAction.action = statInfoJSON.optString("action");
                    taskAction.a1 = statInfoJSON.optString("a1");
                    taskAction.a2 = statInfoJSON.optString("a2");
                    taskAction.a3 = statInfoJSON.optString("a3");
                    if (taskAction.action == null) {
                        taskAction.action = "";
                    }
                    if (taskAction.a1 == null) {
                        taskAction.a1 = "";
                    }
                    if (taskAction.a2 == null) {
                        taskAction.a2 = "";
                    }
                    if (taskAction.a3 == null) {
                        taskAction.a3 = "";
                    }
                    result.setTask(taskAction);
                }
            }
        }
        return result;
    }

    /**
     * Opens the request's url through SplashManager.openDownloadUrl, then records a btn_down stat
     * whose a1 comes from statInfo.a1. The stat is sent after the open call regardless of its
     * outcome.
     */
    public static void downloadBySystem(WebView webView, JSONObject jsonObject) {
        // parse the url
        String url = JsonUtils.getString(jsonObject, "url");
        SplashManager.openDownloadUrl(NineGameClientApplication.getInstance(),
                url);
        // stat
        String a1 = JsonUtils.getString(
                JsonUtils.getJSONObject(jsonObject, "statInfo"), "a1");
        StatisticsManager.getInstance().addStat("btn_down", a1, null, null);
    }

    /**
     * 获取活动Id
     *
     * @return 活动Id
     */
    public static String getActivityId() {
        // Returns the stored activity id as a string, or the activity_id string resource when none
        // is stored. -1 marks "not stored", so a stored value of -1 also falls back to the
        // resource. Example: a stored 17 returns "17".
        int id = NineGameClientApplication.getInstance().getPrefs().getInt(PrefKeys.activityIdKey, -1);
        // 优先读取本地保存的活动ID
        if (id == -1) {
            Resources res = NineGameClientApplication.getInstance().getResources();
            return res.getString(R.string.activity_id);
        } else {
            return String.valueOf(id);
        }
    }
}
