package cn.lanvitor.biz.webpage;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the web view focus whenever it is pressed or released while lacking focus.
 */
class WebViewTouchListener implements View.OnTouchListener {
    final RemotePage page;

    WebViewTouchListener(RemotePage remotePage) {
        page = remotePage;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so the web view still handles it.
        return false;
    }
}
