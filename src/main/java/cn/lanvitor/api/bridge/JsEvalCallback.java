/*
 * CommentHandler bound to a WebView: when a comment operation finishes, it sends the result to
 * that page, treated as a BrowserTab, through CommentHelper.sendComment, passing code before msg.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.comment.CommentData;
import cn.lanvitor.biz.comment.CommentHandler;
import cn.lanvitor.biz.util.CommentHelper;

final class JsEvalCallback extends CommentHandler {
    final WebView webView;

    JsEvalCallback(CommentData commentData, WebView v) {
        super(commentData);
        webView = v;
    }

    @Override
    public void handle(String msg, String code) {
        CommentHelper.sendComment((BrowserTab) webView, code, msg);
    }

}
