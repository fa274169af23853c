package cn.lanvitor.biz.menu;

/** The "open in browser" entry of the more menu. */
public interface BrowserCallback {
    void openInBrowser();
}
