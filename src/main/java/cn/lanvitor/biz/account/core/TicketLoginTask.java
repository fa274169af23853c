/*
 * Runs one synchronous LoginController.login for the stored request on whatever thread executes
 * it, then hands the response to LoginFacade.onAutoLoginResult as type 3.
 */
package cn.lanvitor.biz.account.core;

import cn.lanvitor.biz.account.core.control.LoginController;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;

final class TicketLoginTask implements Runnable {
    final LoginParams loginRequest;

    TicketLoginTask(LoginParams request) {
        this.loginRequest = request;
    }

    @Override
    public void run() {
        SdkResponse response = LoginController.login(this.loginRequest);
        LoginFacade.onAutoLoginResult(3, response);
    }
}
