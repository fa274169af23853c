/*
 * UI-thread task that empties the page's SMS code field after the server rejects the entered code.
 */
package cn.lanvitor.biz.account.pages;

class ClearInputTask implements Runnable {

    final LoginResultHandler2 handler;

    ClearInputTask(LoginResultHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.page.smsCodeEditText.setText("");
    }
}
