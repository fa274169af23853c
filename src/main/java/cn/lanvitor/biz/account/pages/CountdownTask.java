/*
 * Each run is one tick of the resend countdown: it either stops the countdown or shows the
 * remaining seconds on the send button.
 */
package cn.lanvitor.biz.account.pages;

class CountdownTask implements Runnable {

    final SmsCodeLoginPage page;

    CountdownTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.countdownSeconds <= 0) page.stopCountdown();
        else {
            // The label is set before the decrement, so a count starting at 3 shows 3, 2, 1 and
            // stops on the next tick.
            page.sendCodeButton.setText(String.format("重新发送(%d)", page.countdownSeconds));
            page.countdownSeconds--;
        }
    }
}
