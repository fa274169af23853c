/*
 * Handles the SMS code request started by SmsCodeSendPage.submitSmsCode. It shows the loading
 * dialog on start, dismisses it on finish, and turns the SdkResponse into the next step. Success
 * switches to the SMS code login page, with the phone number as the argument. Failures either
 * reveal the captcha panel again or show a toast.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

class SmsSendCallback implements RequestCallback {
   final SmsCodeSendPage page;
   final SpinningDialog spDialog;
   final String phoneNum;

   SmsSendCallback(SmsCodeSendPage page, SpinningDialog spDialog, String phoneNum) {
      this.page = page;
      this.spDialog = spDialog;
      this.phoneNum = phoneNum;
   }

   @Override
   public void onResult(Object response, Object extra) {
      // The response is cast to SdkResponse, so any other type throws ClassCastException here.
      this.handleSendResult((SdkResponse)response, extra);
   }

   @Override
   public void onStart() {
      AccountViewUtils.showLoadingDialog(this.spDialog);
   }

   @Override
   public void onFinish() {
      AccountViewUtils.dismissDialog(this.spDialog);
   }

   public void handleSendResult(SdkResponse response, Object extra) {
      if(response.isSuccess()) {
         this.page.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN, this.phoneNum), 3);
      } else {
         // Built on every failure but shown only for codes 12 and 13.
         CaptchaPanel captchaPanel = new CaptchaPanel(this.page.captchaLayout, this.phoneNum, AccountAction.SendSmsCode);
         // For 13 the toast asks for the captcha and for 12 it says the entered captcha was wrong;
         // both show the panel again.
         if(response.getCode() == 13 || response.getCode() == 12) {
            TaskExecutor.runOnUiThread(new SmsRetryRunnable(this, captchaPanel));
            if(response.getCode() == 13) {
               SystemUtils.showToast("请输入验证码!");
            } else {
               SystemUtils.showToast("验证码输入错误!");
            }
         } else if(response.getCode() != 20 && response.getCode() != 22 && response.getCode() != 24) {
            if(response.getCode() != 21 && response.getCode() != 23) {
               SystemUtils.showToast(response != null?response.getMessage():"发送失败!");
            } else {
               SystemUtils.showToast(response != null?response.getMessage():"坑爹啊，发送超过限制!");
            }
         } else {
            SystemUtils.showToast(response != null?response.getMessage():"请求短信验证码过于频繁，请稍后再试");
         }
      }

   }
}
