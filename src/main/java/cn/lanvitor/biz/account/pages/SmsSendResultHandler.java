/*
 * Handles the result of the request that sends an SMS login code to a phone number, with the
 * page's spinning dialog shown for the request's duration. On success, a SWITCH_PAGE event with
 * the SMS login page id and the phone goes out on the page's event bus. Code 13 reopens the send
 * page with a JSON argument marking a captcha as needed. Codes 12, 21 and 23 do nothing. All other
 * codes toast the server message.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import org.json.JSONException;
import org.json.JSONObject;

class SmsSendResultHandler implements RequestCallback {

    final SmsCodeLoginPage page;
    final SpinningDialog view;
    final String phone;

    SmsSendResultHandler(SmsCodeLoginPage page, SpinningDialog view, String phone) {
        this.page = page;
        this.view = view;
        this.phone = phone;
    }

    @Override
    public void onResult(Object data, Object extra) {
        // data must be an SdkResponse; extra is passed on without a cast.
        SdkResponse resp = (SdkResponse) data;
        Object obj = extra;
        handleSendResult(resp, obj);
    }

    @Override
    public void onStart() {
        AccountViewUtils.showLoadingDialog(view);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(view);
    }

    public void handleSendResult(SdkResponse response, Object param) {
        if (response.isSuccess()) {
            // The page id and phone travel together as one Pair, so the login page receives the
            // number that the code was sent to.
            page.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN, phone), 3);
        } else if (response.getCode() == 13) {
            // Builds the send-page argument from phonenum and isNeedCaptcha=true. A JSONException
            // only prints a stack trace, and the page switch still runs with whatever keys were
            // set.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("phonenum", phone);
                jsonObj.put("isNeedCaptcha", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, jsonObj);
        } else if (response.getCode() == 12) {
            // Silent
        } else if (response.getCode() == 20 || response.getCode() == 22 || response.getCode() == 24) {
            // Codes 20, 22 and 24 toast the server's message.
            String toastMsg = response != null ? response.getMessage() : "请求短信验证码过于频繁，请稍后再试";
            SystemUtils.showToast(toastMsg);
        } else if (response.getCode() == 21 || response.getCode() == 23) {
            // Silent
        } else {
            String toastMsg2 = response != null ? response.getMessage() : "发送失败!";
            SystemUtils.showToast(toastMsg2);
        }
    }
}
