/*
 * Calls the account service's initAndAutoLogin when run, so that call can be scheduled for later.
 */
package cn.lanvitor.app;

class DeferredCallTask implements Runnable
{
    final NineGameClientApplication app;
    
    DeferredCallTask(final NineGameClientApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        this.app.accountService.initAndAutoLogin();
    }
}
