/*
 * Handles the result of a ticket login started from TicketLoginPage, showing the loading dialog on
 * start and dismissing it on finish. On success it shows a toast, clears the account-switch flag
 * if a login was started, and pops pages using the pending request count. It then announces
 * LOGINED and opens the account manager. On failure it branches on the response code: codes 12 and
 * 13 show captcha prompts, 139 and 140 move to the SMS-code page, and any other code shows a
 * message toast. Every failure then announces UNLOGINED.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.ToastType;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.page.PageId;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler implements RequestCallback {
   final TicketLoginPage page;
   final SpinningDialog loadingDialog;

   LoginHandler(TicketLoginPage page, SpinningDialog loadingDialog) {
      this.page = page;
      this.loadingDialog = loadingDialog;
   }

   public void onResult(Object response, Object params) {
      this.onLoginResponse((SdkResponse)response, (LoginParams)params);
   }

   public void onStart() {
      AccountViewUtils.showLoadingDialog(this.loadingDialog);
   }

   public void onFinish() {
      AccountViewUtils.dismissDialog(this.loadingDialog);
   }

   public void onLoginResponse(SdkResponse response, LoginParams params) {
      Logger.log("zz ticket --response> response code = " + response.getCode());
      CaptchaPanel captchaPanel;
      if(response != null && response.isSuccess()) {
         SystemUtils.showToast("登录成功", ToastType.SUCCESS);
         if(LoginFacade.isLoginStarted()) {
            LoginFacade.setNeedsAccountSwitch(false);
         }

         // The popPage argument is the component's current pending request count, boxed as an
         // Integer.
         AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
         AccountComponent.getInstance().notifyAccountState(AccountState.LOGINED);
         AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, (Object)null);
      } else {
         // The panel is built on every failure, bound to the page's captcha layout and the account
         // that was tried, but only the captcha and 139/140 branches post it for showing.
         captchaPanel = new CaptchaPanel(this.page.captchaLayout, params.getAccount(), AccountAction.TicketLogin);
         if(response.getCode() == 13 || response.getCode() == 12) {
            // Showing the panel touches views, so it is posted to the UI thread. Going by the
            // toasts, code 13 asks for a captcha and code 12 reports a wrong one.
            TaskExecutor.runOnUiThread(new CaptchaTask(this, captchaPanel));
            if(response.getCode() == 13) {
               SystemUtils.showToast("请输入验证码!");
            } else {
               SystemUtils.showToast("验证码输入错误!");
            }
         } else if(response.getCode() != 139 && response.getCode() != 140) {
            String message;
            if(response.getCode() != 13) {
               if(response != null) {
                  message = response.getMessage();
               } else {
                  message = "登录频繁!";
               }

               SystemUtils.showToast(message);
            } else {
               if(response != null) {
                  message = response.getMessage();
               } else {
                  message = "服务器无响应!";
               }

               SystemUtils.showToast(message);
            }
         } else {
            // 0 is View.VISIBLE, so the panel is shown again only when the captcha layout is
            // already on screen.
            if(this.page.captchaLayout.getVisibility() == 0) {
               TaskExecutor.runOnUiThread(new ErrorTask(this, captchaPanel));
            }

            // With the disableSmsCode flag set, the user only gets a toast and stays on this page.
            boolean smsDisabled = FeatureFlags.isFlag("disableSmsCode");
            if(smsDisabled) {
               SystemUtils.showToast("很抱歉，手机号登录暂不可用");
            } else {
               // The SMS page receives the tried account as phonenum, with isNeedCaptcha false. A
               // JSONException is only printed, and the page switch still happens.
               JSONObject args = new JSONObject();

               try {
                  args.put("phonenum", params.getAccount());
                  args.put("isNeedCaptcha", false);
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               if(smsDisabled) {
                  AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, args);
               } else {
                  AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, args);
               }

               SystemUtils.showToast(response.getMessage());
            }
         }

         // Every failure branch reaches this line, so the component is told UNLOGINED whatever the
         // code.
         AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
      }

   }
}
