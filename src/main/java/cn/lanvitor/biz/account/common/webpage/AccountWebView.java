/*
 * Wraps a browser-tab WebView with load guards, URL mapping and a scroll-to-bottom signal for page
 * scripts. Every constructor turns URL-direction handling on and, except the setupView-false path,
 * wires clients, settings and a long-click blocker through setupView. Loads go through loadUrl,
 * loadUrlWithParams or loadResolvedUrl, which map file URLs through the application's resolver and
 * are dropped once destroy has set loadBlocked. onScrollChanged compares the scaled content height
 * with the visible bottom plus a threshold and notifies JavaScript once per content height;
 * reload, new loads and threshold changes reset that memory.
 */
package cn.lanvitor.biz.account.common.webpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserChromeClient;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.BrowserUrlResolver;
import cn.lanvitor.biz.base.browser.BrowserViewClient;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

import java.util.Map;

public class AccountWebView extends BrowserTab {

    /**
     * Shared by every instance; it consumes long clicks so no default long-press handling runs.
     */
    private static final View.OnLongClickListener longClickBlocker = new LongClickConsumer();

    /**
     * Set true by destroy and never cleared, so it doubles as the isDestroyed result and stops all
     * later loads.
     */
    private boolean loadBlocked;

    private int hitPageBottomThreshold2;

    /**
     * Scaled content height at the last bottom notification; 0 means none yet, so the next bottom
     * hit fires.
     */
    private float lastContentHeight2;

    /**
     * Set by reload so the first bottom hit afterwards is swallowed instead of notified.
     */
    private boolean skipNextScrollCheck;

    private BrowserUrlResolver urlResolver2;

    private boolean shouldHandleUrlDirection2;

    public AccountWebView(Context context) {
        this(context, true);
    }

    public AccountWebView(Context context, boolean setupView) {
        super(context);
        this.loadBlocked = false;
        this.shouldHandleUrlDirection2 = true;
        if (setupView) {
            this.setupView(BrowserViewClient.getInstance(),
                    BrowserChromeClient.getInstance());
        }
    }

    public AccountWebView(Context context, WebViewClient wve,
            WebChromeClient wce) {
        super(context);
        this.loadBlocked = false;
        this.shouldHandleUrlDirection2 = true;
        this.setupView(wve, wce);
    }

    public AccountWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadBlocked = false;
        this.shouldHandleUrlDirection2 = true;
        this.setupView(BrowserViewClient.getInstance(),
                BrowserChromeClient.getInstance());
    }

    public AccountWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadBlocked = false;
        this.shouldHandleUrlDirection2 = true;
        this.setupView(BrowserViewClient.getInstance(),
                BrowserChromeClient.getInstance());
    }

    @Override
    public boolean getShouldHandleUrlDirection() {
        return this.shouldHandleUrlDirection2;
    }

    @Override
    public void setShouldHandleUrlDirection(boolean handleDir) {
        this.shouldHandleUrlDirection2 = handleDir;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setupView(WebViewClient wve, WebChromeClient wce) {
        // Cached here; loadResolvedUrl fetches it again lazily if setupView never ran.
        this.urlResolver2 = NineGameClientApplication.getInstance()
                .getUrlMapper();
        this.setBackgroundColor(getContext().getResources().getColor(
                R.color.light_gray2));
        this.setWebViewClient(wve);
        this.setWebChromeClient(wce);

        AppUtils.configureWebView(this);

        this.setSoundEffectsEnabled(false);
        if (Build.VERSION.SDK_INT >= 11) {
            // removeJavascriptInterface exists only from API 11, hence the version guard.
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        this.setLongClickable(false);
        // Setting a listener makes the view long-clickable again, so it is this consuming listener
        // that swallows long presses.
        this.setOnLongClickListener(longClickBlocker);
    }

    @Override
    public void loadUrl(String url) {
        // Null URLs and loads after destroy are ignored; any exception from the underlying load is
        // printed and dropped.
        if (!this.loadBlocked && url != null) {
            try {
                super.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void loadUrlWithParams(String url, Map params) {
        if (!this.loadBlocked && url != null) {
            // Resetting the bottom marker lets the new page's first bottom hit notify even at the
            // old height.
            this.lastContentHeight2 = 0.0f;
            Logger.debug("Account# AccountWebView loadUrlExt: %s, %s", url, params);
            // These three URLs never load: they post a POP_PAGE event with argument 3 and return.
            if (url.equals("ext:cs:setting")
                    || url.equals("http://www.portal.example/")
                    || url.equals("http://portal.example/")) {
                NineGameClientApplication
                        .getInstance()
                        .getEventBus()
                        .postWithArg(EventType.POP_PAGE, null, 3);
                return;
            }
            // Only URLs starting with "file" are rewritten by the resolver; others pass through
            // unchanged.
            if (url.startsWith("file")) {
                url = this.urlResolver2.mapUrl(url);
            }
            try {
                Logger.debug("Account# AccountWebView loadUrl1: %s, %s", url,
                        params);
                // The params map travels unchanged to the two-argument loadUrl.
                this.loadUrl(url, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadResolvedUrl(String url) {
        if (!this.loadBlocked && url != null) {
            this.lastContentHeight2 = 0.0f;
            if (url.startsWith("file")) {
                // Covers views built with setupView false, where urlResolver2 was never filled.
                if (this.urlResolver2 == null) {
                    this.urlResolver2 = NineGameClientApplication.getInstance()
                            .getUrlMapper();
                }
                url = this.urlResolver2.mapUrl(url);
            }
            try {
                Logger.debug("Account# loadUrl2: " + url);
                // Goes through this class's loadUrl, which re-checks loadBlocked and swallows load
                // exceptions.
                this.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            // Content height times scale gives a value comparable to scrollY and the view height.
            float contentHeight = this.getContentHeight() * this.getScale();
            // Example: content 2000 × scale 1.5 = 3000; scrollY 2200 + height 760 + threshold 40 =
            // 3000, so 3000 <= 3000 notifies and stores 3000, and further scrolling stays quiet
            // until the content height changes.
            if (this.lastContentHeight2 != contentHeight
                    && contentHeight <= this.getScrollY() + getHeight()
                            + this.hitPageBottomThreshold2) {
                if (!this.skipNextScrollCheck) {
                    JSBridgeRouter.notifyScrollBottom(this);
                    this.lastContentHeight2 = contentHeight;
                } else {
                    // The skipped hit leaves lastContentHeight2 at 0, so the next qualifying
                    // scroll notifies.
                    this.skipNextScrollCheck = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        this.lastContentHeight2 = 0.0f;
        // Set before super.reload so the first bottom hit after the reload is skipped.
        this.skipNextScrollCheck = true;
        try {
            super.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHitPageBottomThreshold(int threshold) {
        // Resetting lets the new threshold trigger a notification even at the current content
        // height.
        this.lastContentHeight2 = 0.0f;
        this.hitPageBottomThreshold2 = threshold;
    }

    @Override
    public boolean isDestroyed() {
        return this.loadBlocked;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Set after super.destroy; from here isDestroyed reports true and every load method
        // returns early.
        this.loadBlocked = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // Exceptions from framework touch handling are printed and the event is reported
            // unhandled (false).
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
