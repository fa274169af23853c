/*
 * A WebView that installs page clients and settings at construction, filters URL loads, and tells
 * JSBridgeRouter when the user scrolls near the page bottom. Single-argument loads go through the
 * overridden loadUrl. It drops every load after destroy, and through shouldLoadUrl it keeps a
 * JSBridge event script only when a registered handler name occurs in it. Any other non-javascript
 * URL clears the handler map. URLs starting with file are rewritten by the application's url
 * resolver first. Scroll checks compare the scaled content height with the visible bottom plus a
 * threshold and notify once per content height.
 */
package cn.lanvitor.biz.base.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * WebView tab
 */
public class BrowserTab extends WebView {
    /**
     * One listener shared by all tabs; it consumes long presses by returning true.
     */
    private static final View.OnLongClickListener noLongClickListener = new LongClickBlocker();
    private BrowserUrlResolver urlResolver;
    /**
     * Scaled content height at which the last bottom notification fired; 0 means none has fired
     * yet, so the next bottom hit reports.
     */
    private float lastContentHeight;
    private boolean ignoreNextScroll;
    private boolean destroyed = false;
    private HashMap jsHandlers = new HashMap(); // key: handler name, value: handler object
    private String jsEventPrefix = "javascript:if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('";
    private boolean shouldHandleUrlDirection = true;

    /**
     * Hit page bottom callback threshold in pixel
     */
    private int hitPageBottomThreshold = 300;

    /**
     * Handle url direction in shouldOverrideUrlLoading
     */
    public boolean getShouldHandleUrlDirection() {
        return shouldHandleUrlDirection;
    }

    /**
     * Handle url direction in shouldOverrideUrlLoading
     */
    public void setShouldHandleUrlDirection(boolean handle) {
        this.shouldHandleUrlDirection = handle;
    }

    /**
     * Check if a WebView can handle url direction
     */
    public static boolean canHandleUrlDirection(WebView webView) {
        // A plain WebView always gives false, so url direction handling applies only to BrowserTab
        // instances whose flag is still on.
        if (webView == null || !(webView instanceof BrowserTab)) {
            return false;
        }

        return ((BrowserTab) webView).getShouldHandleUrlDirection();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    public void setupView(WebViewClient wvc, WebChromeClient wcc) {
        // Tabs built with markLogin false skip this method, so urlResolver stays null there;
        // loadResolvedUrl fetches it on demand.
        this.urlResolver = NineGameClientApplication.getInstance().getUrlMapper();
        setBackgroundColor(this.getContext().getResources().getColor(R.color.light_gray2));
        setWebViewClient(wvc);
        setWebChromeClient(wcc);
        AppUtils.configureWebView(this);
        setSoundEffectsEnabled(false);

        // removeJavascriptInterface exists from API 11, hence the version check and the TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        setLongClickable(false);
        setOnLongClickListener(noLongClickListener);
    }

    /**
     * With markLogin false no clients or settings are applied, and setupView can be called later
     * with the clients of the caller's choice.
     */
    public BrowserTab(Context context, boolean markLogin) {
        super(context);
        if (markLogin) {
            setupView(BrowserViewClient.getInstance(), BrowserChromeClient.getInstance());
        }
    }

    public BrowserTab(Context context) {
        this(context, true);
    }

    public BrowserTab(Context context, WebViewClient wvc, WebChromeClient wcc) {
        super(context);
        setupView(wvc, wcc);
    }

    public BrowserTab(Context context, AttributeSet attr) {
        super(context, attr);
        setupView(BrowserViewClient.getInstance(), BrowserChromeClient.getInstance());
    }

    public BrowserTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(BrowserViewClient.getInstance(), BrowserChromeClient.getInstance());
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        // On API 11 to 18 destruction is requested through a JavaScript prompt, which
        // BrowserChromeClient hands to JSBridgeRouter. The flag is set only after loadUrl, because
        // loadUrl ignores everything once destroyed is true.
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 19) {
            loadUrl("javascript:prompt(\"{'clz':'NineGameClient', 'method':'hackDestroyWebView'}\");");
            destroyed = true;
        } else {
            destroyed = true;
            doDestroy();
        }
    }

    /**
     * Goes through super so that the destroyed guard in the overridden loadUrl does not block the
     * about:blank load. Blanking, stopping and clearing all happen before super.destroy.
     */
    public void doDestroy() {
        super.loadUrl("about:blank");
        super.stopLoading();
        super.clearCache(true);
        super.destroyDrawingCache();
        super.removeAllViews();
        super.clearHistory();
        super.destroy();
        Logger.debug("%s BrowserTab.doDestroy() called", "Browser#");
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // Exceptions from the WebView's own touch handling are logged, and the event is then
            // reported as unhandled.
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
            Logger.error(e);
        }
        return handled;
    }

    @Override
    public void loadUrl(String url) {
        if (destroyed) {
            return;
        }

        if (url == null) {
            return;
        }

        try {
            // Example: a JSBridge event script whose text holds no registered handler name is
            // dropped, while an http URL clears every handler and is loaded.
            if (shouldLoadUrl(url)) {
                String loadUrl = url;
                Logger.debug("BrowserTab#url:" + loadUrl);
                super.loadUrl(loadUrl);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void loadUrlWithParams(String url, Map params) {
        if (destroyed) {
            return;
        }

        if (url == null)
            return;

        // Resetting lets the first bottom hit on the new page notify, even when its content height
        // equals the old one.
        lastContentHeight = 0;

        if (url.startsWith("file")) {
            url = urlResolver.mapUrl(url);
        }

        try {
            Logger.debug("%s loadUrl1: %s, %s", "Browser#", url, params);
            // This two-argument overload is not overridden here, so shouldLoadUrl is not consulted
            // for loads that carry headers.
            loadUrl(url, params);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void loadResolvedUrl(String url) {
        if (destroyed) {
            return;
        }

        if (url == null)
            return;

        lastContentHeight = 0;

        if (url.startsWith("file")) {
            if (urlResolver == null) {
                urlResolver = NineGameClientApplication.getInstance().getUrlMapper();
            }
            url = urlResolver.mapUrl(url);
        }

        try {
            Logger.debug("%s loadUrl2: %s", "Browser#", url);
            loadUrl(url);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            float scale = this.getScale();
            // Example: content height 2000 at scale 1.5 gives 3000. With scrollY 2500 and a view
            // height of 300 the visible bottom is 2800, and 3000 <= 2800 + 300 fires.
            float contentHeight = this.getContentHeight() * scale;
            float realHeight = this.getScrollY() + this.getHeight();
            // Comparing with lastContentHeight stops repeat notifications while the content height
            // is unchanged. When ignoreNextScroll is set, one hit is swallowed and
            // lastContentHeight is left alone, so the following hit reports.
            if (lastContentHeight != contentHeight && contentHeight <= (realHeight + hitPageBottomThreshold)) {
                if (!ignoreNextScroll) {
                    JSBridgeRouter.notifyScrollBottom(this);
                    lastContentHeight = contentHeight;
                } else {
                    ignoreNextScroll = false;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void reload() {
        // the next scroll change after a reload does not report hitting the page bottom
        lastContentHeight = 0;
        ignoreNextScroll = true;
        try {
            super.reload();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void setHitPageBottomThreshold(int threshold) {
        lastContentHeight = 0;
        // Zero or negative values fall back to the 300 px default. lastContentHeight is reset so
        // the next scroll is checked against the new threshold.
        if (threshold <= 0) {
            hitPageBottomThreshold = 300;
        } else {
            hitPageBottomThreshold = threshold;
        }
    }

    public void addJsHandler(String name, Object obj) {
        jsHandlers.put(name, obj);
    }

    public void removeJsHandler(String name) {
        jsHandlers.remove(name);
    }

    public boolean isJsEventUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(jsEventPrefix);
    }

    public boolean isJavascriptUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("javascript:");
    }

    public boolean hasRegisteredHandler(String url) {
        boolean matched = false;
        Set<String> names = jsHandlers.keySet();
        for (String name : names) {
            // Matching is by substring, so a handler named foo matches any event URL that contains
            // foo anywhere.
            if (url.contains(name)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * A JSBridge event url is loaded only if it contains a registered handler name;
     * any other non-javascript url clears the registered handlers.
     * @param url url to check
     * @return true if the url should be loaded
     */
    public boolean shouldLoadUrl(String url) {
        boolean shouldLoadUrl = true;
        if (isJsEventUrl(url)) {
            shouldLoadUrl = hasRegisteredHandler(url);
        } else if (!isJavascriptUrl(url)) {
            jsHandlers.clear();
        }
        return shouldLoadUrl;
    }

    public Object getJsHandler(String url) {
        // The argument is used as the exact map key; null is returned when no handler has that
        // name.
        return jsHandlers.containsKey(url) ? jsHandlers.get(url) : null;
    }

    public String getKey() {
        return "BrowserTab" + hashCode();
    }
}
