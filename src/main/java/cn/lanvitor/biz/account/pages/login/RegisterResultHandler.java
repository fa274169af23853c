/*
 * Receives the result of a sign-up request and shows the progress dialog from start to finish. On
 * success it builds a JSON object with the new ucid and the password typed on the page, then
 * switches to the registration-success dialog with it. On failure it shows a toast chosen by the
 * response code and, for captcha codes, turns the dialog into captcha mode.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.page.PageId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册回调处理
 */
class RegisterResultHandler implements RequestCallback {
    final RegisterDialogPage page;
    final SpinningDialog progressDialog;
    /**
     * The password from submitRegister; the response itself is only read for the ucid.
     */
    final String password;

    RegisterResultHandler(RegisterDialogPage registerDialogPage, SpinningDialog spinningDialog, String password2) {
        this.page = registerDialogPage;
        this.progressDialog = spinningDialog;
        this.password = password2;
    }

    @Override
    public void onStart() {
        AccountViewUtils.showLoadingDialog(this.progressDialog);
    }

    @Override
    public void onResult(Object result, Object param) {
        handleRegisterResult((SdkResponse) result, (LoginParams) param);
    }

    @Override
    public void onFinish() {
        AccountViewUtils.dismissDialog(this.progressDialog);
    }

    /**
     * 申请注册响应处理
     *
     * @param response 请求返回的对象
     * @param param    请求参数
     */
    public void handleRegisterResult(SdkResponse response, LoginParams param) {
        if (response.isSuccess()) {
            String ucid = response.getDataJson().optString("ucid");
            JSONObject data = new JSONObject();
            try {
                data.put("ucid", ucid);
                data.put("password", this.password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.page.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTERSUCC_DIALOG, data), 3);
        } else {
            // The captcha key joins the session key and the device IMEI with an underscore, so
            // session k1 and IMEI 860 give k1_860.
            String sessionKey = AccountUtils.getSessionKey() + "_" + AppUtils.getImei(this.page.context2);
            CaptchaPanel captchaRequest = new CaptchaPanel(this.page.captchaLayout, sessionKey, AccountAction.Reg);
            // 处理验证码
            if (response.getCode() == 12 || response.getCode() == 13) {
                // 需要注册验证码
                TaskExecutor.runOnUiThread(new RegisterSuccessTask(this, captchaRequest, sessionKey));
                // Code 13 gets the enter-captcha toast and 12 the wrong-captcha toast; both have
                // already queued the captcha view change on the UI thread.
                if (response.getCode() == 13) {
                    SystemUtils.showToast("请输入验证码！");
                } else {
                    SystemUtils.showToast("验证码输入错误！");
                }
            } else if (response.getCode() == 101) { // 密码错误
                // Code 101 only shows a toast, and the form is left as it is.
                SystemUtils.showToast("密码错误，请重新输入");
            } else {
                SystemUtils.showToast(response != null ? response.getMessage() : "注册调用失败!");
            }
        }
    }
}
