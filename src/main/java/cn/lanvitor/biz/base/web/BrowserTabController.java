/*
 * Binds BaseBrowserController's hooks to one BrowserTab, looked up by R.id.webview in the inflated
 * layout. Most events become JSBridgeRouter calls on that tab, while loading, back navigation,
 * scrolling and teardown act on the tab directly.
 */
package cn.lanvitor.biz.base.web;

import android.content.Context;
import android.view.ViewGroup;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.lib.network.NetworkState;

public class BrowserTabController extends BaseBrowserController implements
        WebEventReceiver {
    public BrowserTab browserTab;

    public BrowserTabController(Context context, int layoutId) {
        this(context, layoutId, true);
    }

    /**
     * With b false no tab is looked up and browserTab stays null. onLoadData, handleBackPressed
     * and isScrolledDown then use it directly, while onNetworkStateChanged and destroyWebView
     * check for null.
     */
    public BrowserTabController(Context context, int layoutId, boolean b) {
        super(context, layoutId);
        if (b) {
            browserTab = (BrowserTab) findViewById2(R.id.webview);
            if (browserTab == null) {
                throw new IllegalStateException(
                        "R.id.webview is not defined.");
            }
        }
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        if (data != null && data instanceof String) {
            // The base call has already written the sid cookies for this URL, so the page loads
            // with the current sid.
            browserTab.loadResolvedUrl((String) data);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true only when the tab used the back press to navigate its own history.
        if (browserTab.canGoBack()) {
            browserTab.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void notifyGameState(int gameId, String pkg, String state,
                                String data) {
        JSBridgeRouter.notifyPackageStateChanged(browserTab, gameId, pkg, state,
                data);
    }

    @Override
    public void onGameStateChanged(int gameId, String pkgName, String state) {
        // This replaces the base route through notifyGameState, so bus-derived state changes reach
        // the page with "{}" as data instead of an empty string. Only WEBVIEW_PKG_STATES_CHANGE
        // still passes its own data.
        JSBridgeRouter.notifyPackageStateChanged(browserTab, gameId, pkgName, state, "{}");
    }


    @Override
    public void onSettingsChanged(String settings) {
        JSBridgeRouter.notifyConfigChanged(browserTab, settings);
    }

    @Override
    public void onNetworkStateChanged(NetworkState networkState) {
        // The networkState argument is not used. The user agent is rebuilt from the context, and a
        // destroyed tab or one without settings is skipped.
        if (browserTab != null) {
            if (!browserTab.isDestroyed() && browserTab.getSettings() != null) {
                browserTab.getSettings().setUserAgentString(
                        cn.lanvitor.lib.datadroid.d.UserAgentUtils.get(context2));
            }
        }
    }

    @Override
    public void destroyWebView() {
        if (browserTab != null && !browserTab.isDestroyed()) {
            // Detaches the tab from its parent before destroying it, and the isDestroyed check
            // makes a repeated call do nothing.
            ViewGroup webViewGroup = ((ViewGroup) browserTab.getParent());
            if (webViewGroup != null) {
                webViewGroup.removeView(browserTab);
            }
            browserTab.destroy();
        }
    }

    @Override
    public void resetScroll() {
        scrollTop(browserTab, false);
    }

    @Override
    public void onGiftStateChanged(String args) {
        JSBridgeRouter.notifyGiftStateChanged(browserTab, args);
    }

    @Override
    public void onFollowStateChanged(String args) {
        JSBridgeRouter.notifyFollowStateChanged(browserTab, args);
    }

    @Override
    public void onWebViewEvent(String type, String data) {
        JSBridgeRouter.fireEvent(browserTab, type, data);
    }

    @Override
    public void onVisibilityChanged(boolean b) {
        JSBridgeRouter.notifyVisibilityChanged(browserTab, b);
    }

    @Override
    public void onGiftCountChanged() {
        JSBridgeRouter.fireEvent(browserTab, "gift_new_count_changed", null);
    }

    @Override
    public void onAccountStateChanged(String type, String data) {
        super.onAccountStateChanged(type, data);
        JSBridgeRouter.fireEvent(browserTab, type, data);
    }

    @Override
    public boolean isScrolledDown() {
        // True once scrolled more than 5 pixels, so a scrollY of 5 gives false and 6 gives true.
        return browserTab.getScrollY() > 5;
    }
}
