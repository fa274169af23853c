/*
 * Adds the translation to the layout edges, cutting the float translation toward zero, so a view
 * with left 0 translated by 12.7 reports left 12.
 */
package cn.lanvitor.biz.base.ui.menudrawer;

import android.view.View;

/**
 * A view's edges where it is drawn, its translation included.
 */
final class ViewEdges {

    private ViewEdges() {
    }

    static int getLeft(View v) {
        return v.getLeft() + (int) v.getTranslationX();
    }

    static int getTop(View v) {
        return v.getTop() + (int) v.getTranslationY();
    }

    static int getRight(View v) {
        return v.getRight() + (int) v.getTranslationX();
    }

    static int getBottom(View v) {
        return v.getBottom() + (int) v.getTranslationY();
    }
}
