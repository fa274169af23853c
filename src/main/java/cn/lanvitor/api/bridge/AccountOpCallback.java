/*
 * Adapts the account response handler to the JS bridge: when an account operation finishes, its
 * result flag, message and data go to the page's callback through callbackJS, with the WebView
 * treated as a BrowserTab.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.account.common.WebViewResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.browser.BrowserTab;

import org.json.JSONObject;

final class AccountOpCallback extends WebViewResponseHandler {

    AccountOpCallback(WebView tagView, String callbackId,
            PromptParams promptParams) {
        super(tagView, callbackId, promptParams);
    }

    @Override
    public void handleWebResponse(WebView view, String callbackId, boolean accountOpResult, String message, JSONObject callbackData) {
        NineGameClientJSBridge.callbackJS((BrowserTab) view, callbackId, accountOpResult, message, callbackData);
    }

}
