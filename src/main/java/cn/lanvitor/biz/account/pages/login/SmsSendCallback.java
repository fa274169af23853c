/*
 * Callback for an SMS-code send request owned by an SmsCodeLoginPage. It shows the loading dialog
 * in onStart, dismisses it in onFinish and passes the response to handleSendResult. Success asks
 * the event bus to switch to the SMS-code login dialog with the phone number. Code 13 instead
 * switches through AccountComponent to the SMS send page, passing a JSONObject with the number and
 * isNeedCaptcha set to true. The other codes only decide whether a toast appears.
 */
package cn.lanvitor.biz.account.pages.login;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.page.PageId;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

class SmsSendCallback implements RequestCallback {
    final SmsCodeLoginPage owner;
    final SpinningDialog loadingDialog;
    final String phone;

    SmsSendCallback(SmsCodeLoginPage owner, SpinningDialog loadingDialog,
            String phone) {
        this.owner = owner;
        this.loadingDialog = loadingDialog;
        this.phone = phone;
    }

    @Override
    public void onStart() {
        AccountViewUtils.showDialog(loadingDialog);
    }

    @Override
    public void onResult(Object result, Object context) {
        handleSendResult((SdkResponse) result, context);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(loadingDialog);
    }

    public void handleSendResult(SdkResponse response, Object originalParam) {
        if (response.isSuccess()) {
            owner.eventBus
                    .postWithArg(EventType.SWITCH_PAGE,
                            new Pair(
                                    PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN_DIALOG,
                                    phone), 3);
        }
        else {
            if (response.getCode() == 13) { // need captcha
                // phonenum and isNeedCaptcha are the keys SmsCodeSendPage.onLoadData reads with
                // optString and optBoolean.
                JSONObject args = new JSONObject();
                try {
                    args.put("phonenum", this.phone);
                    args.put("isNeedCaptcha", true);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                AccountComponent
                        .getInstance()
                        .switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND,
                                args);
            }
            else if (response.getCode() == 20 || response.getCode() == 22
                    || response.getCode() == 24) {
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "请求短信验证码过于频繁，请稍后再试");
            }
            // codes 12, 21 and 23 show no message here
            else if (response.getCode() != 12 && response.getCode() != 21
                    && response.getCode() != 23) {
                // Every remaining code shows the server message; for example, code 99 fails all
                // the earlier tests and lands here.
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "发送失败!");
            }
        }
    }
}
