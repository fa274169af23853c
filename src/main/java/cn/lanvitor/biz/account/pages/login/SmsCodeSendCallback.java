/*
 * Callback for the request that SmsCodeSendPage sends for a phone number. onStart and onFinish
 * show and dismiss the loading dialog around the request, and onResult passes the response to
 * handleSendResult. Success asks the event bus to switch to the SMS-code login dialog with the
 * phone number as data. Failure builds a CaptchaPanel over the page's captcha layout and then
 * picks a toast and UI follow-up by response code.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.page.PageId;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

class SmsCodeSendCallback implements RequestCallback {
    final SmsCodeSendPage owner;
    final SpinningDialog loadingDialog;
    /**
     * The number the request was sent for; it is forwarded as page data on success and to the
     * captcha panel on failure.
     */
    final String phone;

    SmsCodeSendCallback(SmsCodeSendPage owner, SpinningDialog loadingDialog,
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
            // The panel is built for every failure, but only the branch for codes 12 and 13 hands
            // it on.
            CaptchaPanel captchaComp = new CaptchaPanel(
                    owner.captchaLayout, phone,
                    AccountAction.SendSmsCode);
            // Codes 12 and 13 share one UI-thread step with the panel and differ only in their
            // toast: 13 asks for a captcha, 12 says it was wrong.
            if (response.getCode() == 13 || response.getCode() == 12) {
                TaskExecutor.runOnUiThread(new ShowSmsCodeRunnable(this,
                        captchaComp));
                if (response.getCode() == 13) {
                    SystemUtils.showToast("请输入验证码!");
                }
                else {
                    SystemUtils.showToast("验证码输入错误!");
                }
            }
            else if (response.getCode() == 20 || response.getCode() == 22
                    || response.getCode() == 24) {
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "请求短信验证码过于频繁，请稍后再试");
                TaskExecutor.runOnUiThread(new FocusCaptchaRunnable(this));
            }
            else if (response.getCode() == 21 || response.getCode() == 23) {
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "坑爹啊，发送超过限制!");
            }
            else {
                SystemUtils.showToast(response != null ? response.getMessage()
                        : "发送失败!");
            }
        }
    }
}
