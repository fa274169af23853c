/*
 * Shared WebChromeClient that writes page console output to the log and answers every JavaScript
 * prompt with the reply from JSBridgeRouter.dispatch. It shows alerts as an in-app toast instead
 * of a dialog.
 */
package cn.lanvitor.biz.base.browser;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;

public class BrowserChromeClient extends WebChromeClient {
    private static BrowserChromeClient instance;

    /**
     * Creates one shared instance on the first call; the default BrowserTab constructors pass it
     * in.
     */
    public static BrowserChromeClient getInstance() {
        if (instance == null) {
            instance = new BrowserChromeClient();
        }
        return instance;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.logConsole(consoleMessage);
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        // The prompt text is handed to the bridge router. Its reply goes back to the page as the
        // prompt's value, and returning true keeps the native prompt dialog from showing.
        String responseJsData = JSBridgeRouter.dispatch(view, message);

        result.confirm(responseJsData);
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        NineGameClientApplication.getInstance().showAnimationsToast(message, null,0,0);
        result.confirm();
        return true;
    }
}
