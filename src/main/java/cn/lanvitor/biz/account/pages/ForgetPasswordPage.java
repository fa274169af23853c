/*
 * Hosts an in-app browser page for password recovery; the constructor wires the WebView, its
 * clients and a toolbar of refresh/stop, back, forward and bookmark controls. onLoadData registers
 * for title and no-image events and passes the "obj" string of its JSON data to
 * webView.loadResolvedUrl, while onRelease unregisters both events and tears the WebView down, so
 * the two calls must be paired. Clicks go to onClick, bookmark toggles to onCheckedChanged, which
 * writes to the BookmarkDao, and bus events to handleMessage.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.webpage.DownloadStartListener;
import cn.lanvitor.app.NineGameClientApplication;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.webpage.AccountWebPage;
import cn.lanvitor.biz.account.common.webpage.AccountWebView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.BookmarkDao;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordPage extends AccountWebPage
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageButton refreshButton;
    ImageButton backButton;
    ImageButton forwardButton;
    CheckBox bookmarkCheckBox;
    /**
     * Mirrors the refresh button's icon: true means the stop icon is shown and a tap stops
     * loading.
     */
    private boolean isLoading = false;
    String currentUrl;
    BookmarkDao favoriteStore;
    Map pendingState = new HashMap();
    boolean pageReady = false;
    TextView titleView;

    public ForgetPasswordPage(Context context) {
        super(context, R.layout.account_ucid_forgetpassword_page);

        webView = (AccountWebView) findViewById2(R.id.webview);
        favoriteStore = DaoFactory.getDao(BookmarkDao.class);
        webView.setWebChromeClient(new PageChromeClient(this, findViewById2(R.id.loadingProgressIndicator)));
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setDownloadListener(new DownloadStartListener(this));

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Pages are always fetched from the network, never from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Images load automatically unless "pref_no_images" is true; handleMessage later flips
        // this same setting on TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE.
        settings.setLoadsImagesAutomatically(
                !NineGameClientApplication.getInstance().getPrefs().getBoolean("pref_no_images", false));
        bindHeader();
        refreshButton = (ImageButton) findViewById2(R.id.btnBrowserRefreshOrStopLoading);
        refreshButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById2(R.id.btnBrowserBack);
        backButton.setOnClickListener(this);
        forwardButton = (ImageButton) findViewById2(R.id.btnBrowserForward);
        forwardButton.setOnClickListener(this);
        bookmarkCheckBox = (CheckBox) findViewById2(R.id.cbBrowserBookmark);
        bookmarkCheckBox.setOnCheckedChangeListener(this);
    }

    private void bindHeader() {
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setVisibility(View.INVISIBLE);
        titleView.setOnClickListener(this);
    }

    @Override
    public void onLoadData(Object data) {
        // Registered on each load and removed in onRelease; handleMessage receives both events.
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);

        pageReady = false;

        if (data != null) {
            Log.d("ForgetPwd", data.toString());
            // A non-null data value must be a JSONObject or this cast throws ClassCastException; a
            // missing or JSON-null "obj" key loads nothing.
            JSONObject json = (JSONObject) data;

            if (!json.isNull("obj")) {
                try {
                    webView.loadResolvedUrl(json.getString("obj").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);

        // The WebView is taken out of its parent before destroy(), and clearCache(true) also
        // deletes the cached disk files.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each case returns after its action and unknown ids do nothing; an Exception thrown by an
        // action is caught and dropped.
        try {
            switch (v.getId()) {
                case R.id.btnHeaderBarBack:
                    eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                    return;
                case R.id.tvHeaderBarTitle:
                    scrollTop(webView, false);
                    return;
                case R.id.btnBrowserBack:
                    webView.goBack();
                    return;
                case R.id.btnBrowserForward:
                    webView.goForward();
                    return;
                case R.id.btnBrowserRefreshOrStopLoading:
                    toggleLoading();
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Example: while idle (isLoading false) a tap reloads, then the icon becomes stop and
     * isLoading true; a second tap stops loading and restores the refresh icon. If stopLoading or
     * reload throws, icon and flag stay as they were.
     */
    public void toggleLoading() {
        try {
            if (isLoading) {
                webView.stopLoading();
            } else {
                webView.reload();
            }
            updateRefreshIcon(!isLoading);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the icon and records the state; isLoading is assigned nowhere else.
     */
    public void updateRefreshIcon(boolean loading) {
        if (loading) {
            refreshButton.setImageResource(R.drawable.btn_browser_control_stop_selector);
        } else {
            refreshButton.setImageResource(R.drawable.btn_browser_control_refresh_selector);
        }

        isLoading = loading;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (Logger.isDebug()) {
            Logger.debug(new StringBuilder().append(buttonView.isEnabled()).append(",").append(buttonView.isPressed()).toString(), new Object[0]);
        }

        // Only a change made while the checkbox is enabled and pressed acts, so a change not
        // coming from a press neither writes the store nor records the stat.
        if (buttonView.isEnabled()) {
            if (buttonView.isPressed()) {
                if (webView != null) {
                    if (isChecked) {
                        // Bookmarks are keyed by the original URL, the same value the unchecked
                        // branch deletes by.
                        String url = webView.getOriginalUrl();
                        if (Logger.isDebug()) {
                            Logger.debug(new StringBuilder().append(url).append(",").toString(), new Object[0]);
                        }

                        String title;
                        // A null title falls back to the URL, so the check below fails only when
                        // the URL is null.
                        if (webView.getTitle() != null) {
                            title = webView.getTitle();
                        } else {
                            title = url;
                        }

                        if (Logger.isDebug()) {
                            Logger.debug(new StringBuilder().append(url).append(",").append(title).toString(), new Object[0]);
                        }

                        if ((url != null) && (title != null)) {
                            int newId = favoriteStore.insertBookmark(title, url);
                            if (Logger.isDebug()) {
                                Logger.debug(new StringBuilder().append(newId).append("").toString(), new Object[0]);
                            }
                            // An id above zero counts as success; only then are the success toast
                            // and FAVORITE_BOOKMARK_ADD sent.
                            if (newId > 0) {
                                NineGameClientApplication.getInstance().showAnimationsToast("收藏成功!", null, 0, 0);
                                eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_ADD, null, 3);
                            }
                        }
                    } else {
                        if (Logger.isDebug()) {
                            Logger.debug(new StringBuilder().append(favoriteStore).append(",").toString(), new Object[0]);
                        }
                        String url = webView.getOriginalUrl();
                        if (url != null) {
                            Integer affectedNum = favoriteStore.deleteBookmarkByUrl(url);
                            if (Logger.isDebug()) {
                                Logger.debug(new StringBuilder().append(affectedNum).append("").toString(), new Object[0]);
                            }
                            // A removed count of zero shows no toast and posts no
                            // FAVORITE_BOOKMARK_REMOVE.
                            if (affectedNum.intValue() > 0) {
                                NineGameClientApplication.getInstance().showAnimationsToast("取消成功!", null, 0, 0);
                                eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_REMOVE, null, 3);
                            }
                        }
                    }
                    // Recorded for every pressed change while webView exists, whether or not the
                    // store changed.
                    StatisticsManager.getInstance().addStat("btn_collet`lt``");
                }
            }
        }
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        switch (msg.what) {
            case WEBVIEW_EVENT_SET_TITLE:
                // A title applies only when obj2 is this page's own webView, compared by identity,
                // so other WebViews' titles are ignored.
                if (msg.obj2 == webView) {
                    titleView.setText((String) msg.obj);
                }
                break;
            case TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE:
                // obj true means no-image mode, so automatic image loading is turned off, matching
                // how the constructor reads "pref_no_images".
                Boolean imageMode = (Boolean) msg.obj;
                webView.getSettings().setLoadsImagesAutomatically(!imageMode);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
