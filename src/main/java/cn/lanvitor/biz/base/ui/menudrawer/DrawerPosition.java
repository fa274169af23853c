package cn.lanvitor.biz.base.ui.menudrawer;

/**
 * The side of the drawer the menu opens from.
 */
public enum DrawerPosition {
    LEFT, RIGHT, TOP, BOTTOM
}
