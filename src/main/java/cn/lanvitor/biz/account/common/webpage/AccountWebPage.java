/*
 * Hosts an AccountWebView inside a browser-controller page and relays app events to it. Loaded
 * data is treated as a URL string and handed to the view to resolve. Back presses walk the view's
 * history. Game, settings, gift, follow, account and generic events all go to page JavaScript
 * through JSBridgeRouter, aimed at the single webView field. Teardown detaches the view from its
 * parent before destroying it, and network changes are ignored once the view reports itself
 * destroyed.
 */
package cn.lanvitor.biz.account.common.webpage;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.biz.base.web.BaseBrowserController;
import cn.lanvitor.lib.datadroid.d.UserAgentUtils;
import cn.lanvitor.lib.network.NetworkState;

public class AccountWebPage extends BaseBrowserController {

    /**
     * Filled from the layout's R.id.webview when customView is true; otherwise it stays null until
     * something assigns this public field.
     */
    public AccountWebView webView;

    public AccountWebPage(Context context, int layoutId) {
        this(context, layoutId, true);
    }

    public AccountWebPage(Context context, int layoutId, boolean customView) {
        super(context, layoutId);
        if (customView) {
            // The cast requires R.id.webview to be an AccountWebView; a missing view fails fast
            // here with IllegalStateException rather than later with a NullPointerException.
            this.webView = (AccountWebView) this.findViewById2(R.id.webview);
            if (this.webView == null) {
                throw new IllegalStateException("R.id.webview is not defined.");
            }
        }
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        if (data != null) {
            // Data must be a String URL; loadResolvedUrl maps file URLs and does nothing once the
            // view is destroyed.
            this.webView.loadResolvedUrl((String) data);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true only when the view had history to pop, leaving the back press to the caller
        // otherwise.
        boolean result = false;
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            result = true;
        }
        return result;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void notifyGameState(int status, String json, String callbackId,
            String progress) {
        JSBridgeRouter.notifyPackageStateChanged(this.webView, status, json,
                callbackId, progress);
    }

    @Override
    public void onGameStateChanged(int type, String json, String callback) {
        // Unlike notifyGameState, this variant has no progress value and sends an empty JSON
        // object in its place.
        JSBridgeRouter.notifyPackageStateChanged(this.webView, type, json,
                callback, "{}");
    }

    @Override
    public void onSettingsChanged(String key) {
        JSBridgeRouter.notifyConfigChanged(this.webView, key);
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        if (this.webView != null && !this.webView.isDestroyed()) {
            WebSettings settings = this.webView.getSettings();
            if (settings != null) {
                // Rebuilds the user agent from the current context on every network change, so
                // later requests carry the freshly computed string.
                settings.setUserAgentString(UserAgentUtils
                        .get(this.context2));
            }
        }
    }

    @Override
    public void destroyWebView() {
        if (this.webView != null && !this.webView.isDestroyed()) {
            // Detaching first keeps the layout from holding a destroyed WebView; destroy also sets
            // AccountWebView's flag that blocks further loads.
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
            this.webView.destroy();
        }
    }

    @Override
    public void resetScroll() {
        scrollTop(this.webView, false);
    }

    @Override
    public void onGiftStateChanged(String state) {
        JSBridgeRouter.notifyGiftStateChanged(this.webView, state);
    }

    @Override
    public void onFollowStateChanged(String state) {
        JSBridgeRouter.notifyFollowStateChanged(this.webView, state);
    }

    @Override
    public void onWebViewEvent(String eventName, String data) {
        JSBridgeRouter.fireEvent(this.webView, eventName, data);
    }

    @Override
    public void onAccountStateChanged(String loginOrLogout, String json) {
        super.onAccountStateChanged(loginOrLogout, json);
        // The event name is the loginOrLogout string itself, so page scripts listen under that
        // name.
        JSBridgeRouter.fireEvent(this.webView, loginOrLogout, json);
    }

}
