/*
 * One countdown tick: writes the seconds left into the send button and decrements them, or stops
 * the countdown once they reach zero.
 */
package cn.lanvitor.biz.account.pages.login;

class CountdownRunnable implements Runnable {
    final SmsCodeLoginPage owner;

    CountdownRunnable(SmsCodeLoginPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With secondsLeft at 3, three ticks show 3, 2 and 1; the fourth tick finds 0 and stops.
        if (owner.secondsLeft <= 0) {
            owner.stopCountdown();
        }
        else {
            owner.sendCodeButton.setText(String.format("重新发送(%d)", owner.secondsLeft));
            owner.secondsLeft--;
        }
    }
}
