/*
 * Timer task that runs on the Timer's own thread and only forwards each tick to the owner page's
 * postCountdownUpdate.
 */
package cn.lanvitor.biz.account.pages.login;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final SmsCodeLoginPage owner;

    CountdownTask(SmsCodeLoginPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.postCountdownUpdate();
    }
}
