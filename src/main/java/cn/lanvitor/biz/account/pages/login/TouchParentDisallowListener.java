/*
 * Stops the touched view's ancestors, from its grandparent upward, from taking over its touch
 * events.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.MotionEvent;
import android.view.View;

/**
 *  触摸时禁止上两层父视图拦截触摸事件
 */
class TouchParentDisallowListener implements View.OnTouchListener {
    final UcidLoginPage page;

    TouchParentDisallowListener(UcidLoginPage loginPage) {
        this.page = loginPage;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Runs for each touch event the view receives; returning false still lets the view handle
        // the touch itself.
        view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
