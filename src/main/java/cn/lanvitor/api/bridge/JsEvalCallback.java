package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.comment.AbstractCommentPage;
import cn.lanvitor.biz.comment.ShareData;
import cn.lanvitor.biz.util.CommentHelper;

final class JsEvalCallback extends AbstractCommentPage {
    final WebView webView;

    JsEvalCallback(ShareData shareData, WebView v) {
        super(shareData);
        webView = v;
    }

    @Override
    public void onMessage(String msg, String code) {
        CommentHelper.sendComment((BrowserTab) webView, code, msg);
    }

}
