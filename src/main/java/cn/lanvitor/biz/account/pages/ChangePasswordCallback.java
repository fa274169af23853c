/*
 * Receives the outcome of a password-change request started by ChangePasswordPage, showing the
 * page's loading dialog on start and dismissing it on finish. On success it queues a success toast
 * at once and, 2500 ms later, switches to the account manager page. On failure it shows the
 * response message as an error toast, and asks the account component to log in again when the code
 * is 11.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.ToastType;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.lib.task.TaskExecutor;

class ChangePasswordCallback implements RequestCallback {
   final ChangePasswordPage page;
   final SpinningDialog dialog;

   ChangePasswordCallback(ChangePasswordPage page, SpinningDialog dialog) {
      this.page = page;
      this.dialog = dialog;
   }

   public void onResult(Object response, Object params) {
      this.onChangeResult((SdkResponse)response, (LoginParams)params);
   }

   public void onStart() {
      AccountViewUtils.showLoadingDialog(this.dialog);
   }

   public void onFinish() {
      AccountViewUtils.dismissDialog(this.dialog);
   }

   public void onChangeResult(SdkResponse response, LoginParams params) {
      if(response.isSuccess()) {
         TaskExecutor.execute(new SuccessToastTask(this));
         // The page switch runs 2500 ms after the toast task is queued, so the toast appears while
         // this page is still showing.
         long delayMillis = 2500L;
         TaskExecutor.executeDelayed(delayMillis, new SwitchToManagerTask(this));
      } else {
         String message;
         if(response != null) {
            message = response.getMessage();
         } else {
            message = "修改密码失败";
         }

         SystemUtils.showToast(message, ToastType.ERROR);
         if(response.getCode() == 11) {
            AccountComponent.getInstance().relogin();
         }
      }

   }
}
