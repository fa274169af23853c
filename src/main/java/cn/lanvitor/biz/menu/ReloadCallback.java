package cn.lanvitor.biz.menu;

/** The "refresh" entry of the more menu. */
public interface ReloadCallback {
    void refresh();
}
