/*
 * Ignores the response and opens the full-page ticket login (type 3) through
 * LoginFacade.switchToManualLogin.
 */
package cn.lanvitor.biz.account.core;

import cn.lanvitor.biz.account.state.ResultCallback;

final class ManualSwitchCallback implements ResultCallback {
    @Override
    public void onResult(Integer responseCode, Object data) {
        LoginFacade.switchToManualLogin(3);
    }
}
