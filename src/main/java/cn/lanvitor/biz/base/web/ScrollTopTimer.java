/*
 * Counts down once for its owning controller, ignoring ticks. When it ends, it cancels and nulls
 * that controller's countDownTimer so scrollTop will animate again.
 */
package cn.lanvitor.biz.base.web;

import android.os.CountDownTimer;

class ScrollTopTimer extends CountDownTimer {
    final BaseBrowserController controller;
    ScrollTopTimer(BaseBrowserController inst, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        controller = inst;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        controller.countDownTimer.cancel();
        controller.countDownTimer = null;
    }
}
