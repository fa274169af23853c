/*
 * Routes app-wide event-bus messages to a browser view. The constructor subscribes this controller
 * to a fixed set of event types, and handleMessage turns each message into a call on an
 * overridable or abstract hook, most often onGameStateChanged with a numeric state string.
 * Subclasses decide what each hook does with the page. Lifecycle callbacks map to
 * onVisibilityChanged. onLoadData and account-status changes write the current sid into the sdksid
 * cookie under cookieDomain. The countDownTimer field is shared with ScrollTopTimer, which clears
 * it when the animated scroll window ends.
 */
package cn.lanvitor.biz.base.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.CookieHelper;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBrowserController extends BaseInflatedView
        implements MessageListener {
    /**
     * Domain for the sdksid and sidType cookies. On API 10 and lower, onLoadData replaces it with
     * the loaded page's domain, and that value stays in use for later account-status cookie
     * writes.
     */
    private String cookieDomain = ".9game.cn";
    /**
     * Non-null while an animated scroll-to-top is running. scrollTop ignores further animated
     * requests until ScrollTopTimer.onFinish sets it back to null about 2000 ms later. It is
     * package-private so the timer can clear it.
     */
    CountDownTimer countDownTimer;

    public void onTouchScrollChanged(boolean b, WebView webView) {
        // Hook for subclasses. GIFT_NEW_COUNT_CHANGED is registered in registerEvents and reaches
        // onGiftCountChanged.
    }

    public void onGiftCountChanged() {
    }

    public void onGiftStateChanged(String args) {
    }

    /**
     * By default this routes through notifyGameState with an empty data string, and a subclass may
     * override it to send other data.
     */
    public void onGameStateChanged(int gameId, String pkgName, String state) {
        notifyGameState(gameId, pkgName, state, "");
    }

    public abstract void onSettingsChanged(String settings);

    public abstract void onVisibilityChanged(boolean b);

    public abstract void onNetworkStateChanged(NetworkState networkState);

    public void onFollowStateChanged(String args) {
    }

    public abstract void destroyWebView();

    public void onWebViewEvent(String type, String data) {
    }

    public void onAccountStateChanged(String type, String data) {
    }

    public BaseBrowserController(Context context, int layoutId) {
        super(context, layoutId);
        // Subscription happens inside the base constructor, so it runs before any subclass
        // constructor body. eventBus is already set because BaseInflatedView's constructor has
        // finished.
        registerEvents();
    }

    /**
     * With b true, asks the page to animate to the top over 700 ms and starts a 2000 ms timer, and
     * a second call within that window does nothing. With b false, it jumps to 0,0 at once with no
     * timer. Any exception, for example from a null tab, is swallowed.
     */
    protected void scrollTop(BrowserTab tab, boolean b) {
        try {
            if (b) {
                if (countDownTimer == null) {
                    // The script uses a jQuery-style $ inside the page, so the animation only
                    // happens on pages that define one.
                    JSBridgeRouter.evaluateJs(tab,
                            "$('html,body').animate({scrollTop:0},700);");
                    countDownTimer = new ScrollTopTimer(this, 2000, 1000);
                    countDownTimer.start();
                }
            } else {
                tab.scrollTo(0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each of these 17 types has a case in handleMessage, and a new type needs both a registration
     * here and a case there, otherwise it falls to default and is dropped.
     */
    private void registerEvents() {
        eventBus.register(EventType.WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW, this);
        eventBus.register(EventType.WEBVIEW_PKG_STATES_CHANGE, this);
        eventBus.register(EventType.PACKAGE_INSTALLED, this);
        eventBus.register(EventType.PACKAGE_UNINSTALLED, this);
        eventBus.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventBus.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventBus.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventBus.register(EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED, this);
        eventBus.register(EventType.SETTINGS_CHANGED, this);
        eventBus.register(EventType.NETWORK_STATE_CHANGED, this);
        eventBus.register(EventType.MAIN_ACTIVITY_FINISHED, this);
        eventBus.register(EventType.GIFT_STATE_CHANGE, this);
        eventBus.register(EventType.FOLLOW_STATE_CHANGE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_TRIGGERED, this);
        eventBus.register(EventType.ACCOUNT_STATUS_CHANGE, this);
        eventBus.register(EventType.HAS_UPGRADE_APP_LIST, this);
        eventBus.register(EventType.GIFT_NEW_COUNT_CHANGED, this);
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        // Each case casts msg.obj to the type its sender uses. A mismatched payload throws
        // ClassCastException, and only the WEBVIEW_EVENT_TRIGGERED case catches exceptions.
        switch (msg.what) {
            case WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW:
                // The flag is inverted, so a payload of true reaches onTouchScrollChanged as
                // false. obj2 must be the WebView.
                onTouchScrollChanged(!((Boolean) msg.obj).booleanValue(),
                        (WebView) msg.obj2);
                break;

            case WEBVIEW_PKG_STATES_CHANGE:
                Bundle data = (Bundle) msg.obj;
                // This is the only case that calls notifyGameState directly, so the Bundle's data
                // string reaches subclasses instead of the default empty data.
                notifyGameState(data.getInt("gameId"),
                        data.getString("pkgName"), data.getString("state"),
                        data.getString("data"));
                break;

            case NETWORK_STATE_CHANGED:
                int state = (Integer) msg.obj;
                // The payload is an ordinal, where 0 maps to the first NetworkState constant. A
                // value outside the enum's range throws ArrayIndexOutOfBoundsException.
                onNetworkStateChanged(NetworkState.values()[state]);
                break;

            case PACKAGE_INSTALLED:
                Bundle bundle = (Bundle) msg.obj;
                InstalledGameInfo installedGameInfo = bundle.getParcelable("installed_game_info");

                // The gameId field is passed on. Only positive values are forwarded.
                if (installedGameInfo.gameId > 0) {
                    onGameStateChanged(installedGameInfo.gameId,
                            installedGameInfo.packageName, "300");
                }
                break;

            case GAME_ID_FOR_INSTALLED_GAMES_LOADED:
                // The payload is "gameId,pkgName": "1024,com.example.game" gives
                // onGameStateChanged(1024, "com.example.game", "300"). A payload with no comma or
                // a non-numeric id throws, and unlike PACKAGE_INSTALLED the id is not checked to
                // be positive.
                String[] params = ((String) msg.obj).split(",");

                onGameStateChanged(Integer.parseInt(params[0]), params[1], "300");
                break;

            case PACKAGE_UNINSTALLED:
                InstalledGameInfo info = (InstalledGameInfo) msg.obj;

                // Games without a positive id are skipped. Otherwise the state depends on whether
                // a download record for this id and package still exists: "107" if one does, "0"
                // if not.
                if (info.gameId > 0) {
                    DownloadDao downloadDao = DaoFactory
                            .getDao(DownloadDao.class);
                    if (downloadDao.findRecord(info.gameId, info.packageName) != null) {
                        onGameStateChanged(info.gameId, info.packageName, "107");
                    } else {
                        onGameStateChanged(info.gameId, info.packageName, "0");
                    }
                }
                break;

            // These three download cases pass the record's downloadUrl in the package-name
            // argument, with states "205", "200" and "107" in turn.
            case PACKAGE_START_EXTRACTING_DATA_PACKAGE:
                DownloadRecord extractingRecord = (DownloadRecord) msg.obj;
                onGameStateChanged(extractingRecord.gameId,
                        extractingRecord.downloadUrl, "205");
                break;

            case PACKAGE_START_SILENT_INSTALL:
                DownloadRecord downloadRecord = (DownloadRecord) msg.obj;
                onGameStateChanged(downloadRecord.gameId,
                        downloadRecord.downloadUrl, "200");
                break;

            case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
                DownloadRecord clearedRecord = (DownloadRecord) msg.obj;
                onGameStateChanged(clearedRecord.gameId,
                        clearedRecord.downloadUrl, "107");
                break;

            case SETTINGS_CHANGED: {
                onSettingsChanged((String) msg.obj);
            }
            break;

            case MAIN_ACTIVITY_FINISHED: {
                destroyWebView();
            }
            break;

            case GIFT_STATE_CHANGE: {
                // A null payload becomes "{}" so the hook always receives a JSON string.
                String args = (msg.obj == null) ? "{}"
                        : ((JSONObject) msg.obj).toString();
                onGiftStateChanged(args);
            }
            break;

            case FOLLOW_STATE_CHANGE: {
                // Same null rule, but here the payload is a JSONArray while the fallback is the
                // object literal "{}".
                String args = (msg.obj == null) ? "{}"
                        : ((JSONArray) msg.obj).toString();
                onFollowStateChanged(args);
            }
            break;

            case WEBVIEW_EVENT_TRIGGERED: {
                try {
                    // A null payload is ignored. "type" is required and its absence throws
                    // JSONException, which is logged. "data" is optional and reaches
                    // onWebViewEvent as null when missing.
                    JSONObject jsonObject = (msg.obj == null) ? null : (JSONObject) msg.obj;

                    if (jsonObject != null) {
                        String type = jsonObject.getString("type");
                        JSONObject eventData = (jsonObject.has("data")) ? jsonObject.getJSONObject("data") : null;
                        onWebViewEvent(type, (eventData == null) ? null : eventData.toString());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            break;

            case GIFT_NEW_COUNT_CHANGED:
                onGiftCountChanged();
                break;
            case ACCOUNT_STATUS_CHANGE:
                Pair pair = (Pair) msg.obj;

                // Only a LOGINED state fires the hook, but the cookie sync below runs on every
                // account status change, so any change that leaves the sid empty writes "0".
                if (pair.first == AccountState.LOGINED) {
                    onAccountStateChanged("account_state_changed", (String) pair.second);
                }
                // 同步当前sid到cookie
                String sid = AccountComponent.getInstance().getSid();
                if (StringUtils.isEmpty(sid)) {
                    CookieHelper.setCookie(cookieDomain, "sdksid", "0");
                } else {
                    CookieHelper.setCookie(cookieDomain, "sdksid", sid);
                }
                break;
            case HAS_UPGRADE_APP_LIST: {
                SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
                // Expects a JSON object keyed by package name, each value holding a gameId:
                // {"com.example.game":{"gameId":7}} yields onGameStateChanged(7,
                // "com.example.game", "301"). A missing gameId gives 0, and malformed JSON is
                // printed and reports nothing.
                String upgradableAppsStr = prefs.getString("pref_upgradable_apps", null);

                if (!TextUtils.isEmpty(upgradableAppsStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(upgradableAppsStr);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String pkgName = iterator.next();
                            JSONObject gameInfo = jsonObject.optJSONObject(pkgName);
                            int gameId = gameInfo.optInt("gameId");

                            onGameStateChanged(gameId, pkgName, "301");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            default:
                break;
        }
    }

    public abstract void notifyGameState(int gameId, String pkg, String state,
                                         String data);

    @Override
    public void onLoadData(Object data) {
        // Marks the page visible on every load. It does message-id and cookie work only when the
        // payload is a URL string, so other payloads leave cookies as they were.
        super.onLoadData(data);
        onVisibilityChanged(true);

        if (data != null && data instanceof String) {
            String currentUrl = (String) data;
            // 记录入口的消息id
            if (AppUtils.isFromMsg(currentUrl)) {
                // The id stored here is removed again in onRelease.
                NineGameClientApplication.getInstance().getPrefs().edit().putString("pref_from_msg_id", AppUtils.getMsgId(currentUrl)).commit();
            }
            // SDK 版本小于等于10时，cookie 域名取自当前url
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                cookieDomain = AppUtils.extractDomain(currentUrl);
            }
            // 每次载入页面时把当前sid写入cookie
            String sid = AccountComponent.getInstance().getSid();
            if (StringUtils.isEmpty(sid)) {
                CookieHelper.setCookie(cookieDomain, "sdksid", "0");
            } else {
                CookieHelper.setCookie(cookieDomain, "sdksid", sid);
            }

            // sidType is written as "2" on every String load, whether or not a sid exists.
            CookieHelper.setCookie(cookieDomain, "sidType", "2");
        }
    }

    @Override
    public void onRelease() {
        // Ends the page's life: it reports the page hidden and drops the message id stored by
        // onLoadData.
        super.onRelease();
        onVisibilityChanged(false);
        SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
        AppUtils.clearFromMsgId(prefs.edit());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        onVisibilityChanged(false);
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        // onPause and onResume only toggle visibility and do not call a super implementation.
        onVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        onVisibilityChanged(true);
    }
}
