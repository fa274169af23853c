package cn.lanvitor.biz.base.ui.menudrawer;

/**
 * How the menu moves with the content: scroll moves it the whole way, fold a quarter of it.
 */
public enum DrawerState {
    scroll, fold
}
