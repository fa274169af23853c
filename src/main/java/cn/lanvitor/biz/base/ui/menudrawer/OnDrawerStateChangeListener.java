package cn.lanvitor.biz.base.ui.menudrawer;

/**
 * Told of the drawer's state (0 closed, 2 dragging, 4 opening, 1 closing, 8 open) and of each move.
 */
public interface OnDrawerStateChangeListener {

    void onDrawerStateChange(int oldState, int newState);

    void onDrawerSlide(float openRatio, int offsetPixels);
}
