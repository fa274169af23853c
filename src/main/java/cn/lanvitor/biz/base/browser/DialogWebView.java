/*
 * BrowserTab for dialogs: after the parent constructor has run its setup, it turns off the wide
 * viewport and all zoom support and reapplies the long click settings with no listener.
 */
package cn.lanvitor.biz.base.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

public class DialogWebView extends BrowserTab {

    public DialogWebView(Context context) {
        super(context);
        setDialogSettings();
    }

    public DialogWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogSettings();
    }

    public DialogWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDialogSettings();
    }

    /**
     * Runs after the BrowserTab constructor, so these settings take precedence over those applied
     * in setupView.
     */
    private void setDialogSettings() {
        WebSettings ws = this.getSettings();
        ws.setUseWideViewPort(false);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        setLongClickable(false);
        setOnLongClickListener(null);
    }
}
