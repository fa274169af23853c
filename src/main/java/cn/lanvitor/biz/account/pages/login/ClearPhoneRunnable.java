/*
 * Empties the login page's SMS code input; SmsLoginCallback posts it to the UI thread.
 */
package cn.lanvitor.biz.account.pages.login;

class ClearPhoneRunnable implements Runnable {
    final SmsLoginCallback callback;

    ClearPhoneRunnable(SmsLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.smsCodeEdit.setText("");
    }
}
