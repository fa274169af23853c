package cn.lanvitor.biz.menu;

/**
 * Entries of the "more" menu. The ordinal is the display priority (lowest first).
 */
public enum EventHandler {
    DOWNLOAD_MANAGER,
    GAME_UPGRATE,
    SETTING,
    SHARE,
    FOLLOW,
    FAVORITE,
    REFRESH,
    OPEN_BY_BROWSER
}
