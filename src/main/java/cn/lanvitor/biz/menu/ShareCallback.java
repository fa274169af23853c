package cn.lanvitor.biz.menu;

/** The "share" entry of the more menu. */
public interface ShareCallback {
    void share();
}
