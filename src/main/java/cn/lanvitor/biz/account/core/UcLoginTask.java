/*
 * Runs one synchronous LoginController.login for the stored request, then reports the response to
 * LoginFacade.onAutoLoginResult as type 6, though doUcAutoLogin builds the request with type 0.
 */
package cn.lanvitor.biz.account.core;

import cn.lanvitor.biz.account.core.control.LoginController;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;

final class UcLoginTask implements Runnable {
    final LoginParams loginRequest;

    UcLoginTask(LoginParams request) {
        this.loginRequest = request;
    }

    @Override
    public void run() {
        SdkResponse response = LoginController.login(this.loginRequest);
        LoginFacade.onAutoLoginResult(6, response);
    }
}
