/*
 * Touch listener that returns true for every event, so it consumes every touch on the view it is
 * attached to.
 */
package cn.lanvitor.biz.webpage;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final GameDetailNativePage host;

    ConsumeTouchListener(GameDetailNativePage host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
