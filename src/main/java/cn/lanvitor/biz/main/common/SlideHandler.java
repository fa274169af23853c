/*
 * Drives automatic slide rotation: each message with what 0 advances the owner one slide and
 * queues the next message 3000 ms later, so one delivery starts an endless loop. Other message
 * codes are ignored.
 */
package cn.lanvitor.biz.main.common;

import android.os.Handler;
import android.os.Message;

/**
 * 轮换广告
 */
class SlideHandler extends Handler {
    final SlideView slideView;

    SlideHandler(final SlideView view) {
        this.slideView = view;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                slideView.slideNext();
                // Re-posting keeps the rotation going; it only stops once the pending message 0 is
                // removed from this queue.
                slideView.handler.sendEmptyMessageDelayed(0, 3000L);
        }
    }
}
