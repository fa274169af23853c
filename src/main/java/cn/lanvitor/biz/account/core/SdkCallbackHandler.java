/*
 * Result callback that ignores the code and data it receives and always calls
 * LoginFacade.switchToManualLogin(6).
 */
package cn.lanvitor.biz.account.core;

import cn.lanvitor.biz.account.state.ResultCallback;

final class SdkCallbackHandler implements ResultCallback {
    @Override
    public void onResult(Integer code, Object data) {
        LoginFacade.switchToManualLogin(6);
    }
}
