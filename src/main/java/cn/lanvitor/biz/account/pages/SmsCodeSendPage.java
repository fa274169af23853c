/*
 * Phone-number page that requests an SMS verification code. The constructor wires up the header,
 * hint text, buttons and Enter key. onLoadData may prefill the phone and open a captcha panel.
 * submitSmsCode validates input and sends the request with an SmsSendCallback, which later moves
 * to the code-login page or shows the captcha again. Back navigation, by button or hardware key,
 * pops the page and reports the logged-out state when no account is logged in.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.app.NineGameClientApplication;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;
import cn.lanvitor.biz.account.pages.widget.SmartIconLoginPanel;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import org.json.JSONObject;

public class SmsCodeSendPage extends AccountBasePage implements View.OnClickListener {
   private EditText phoneEditText;
   private EditText captchaEditText;
   /**
    * Package-visible so SmsSendCallback can build a CaptchaPanel in it; it starts GONE, and its
    * visibility decides whether submitSmsCode demands a captcha.
    */
   LinearLayout captchaLayout;

   public SmsCodeSendPage(Context context) {
      super(context, R.layout.account_smscode_send_page);
      this.initServices();
   }

   private void initServices() {
      ((TextView)this.findViewById2(R.id.tvHeaderBarTitle)).setText("手机号登录");
      PromptParams params = LoginFacade.getCurrentParams();
      // The hint text view is hidden (8 is View.GONE) when there are no prompt params or their
      // hint is empty; otherwise it shows the hint.
      if(params == null || StringUtils.isEmpty(params.getHint())) {
         ((TextView)this.findViewById2(R.id.account_smscode_send_msg_textview)).setVisibility(8);
      } else {
         ((TextView)this.findViewById2(R.id.account_smscode_send_msg_textview)).setText(params.getHint());
      }

      // 0 is View.VISIBLE; onClick sends this button to the registration page.
      this.findViewById2(R.id.hideBtn).setVisibility(0);
      this.findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
      this.findViewById2(R.id.hideBtn).setOnClickListener(this);
      this.findViewById2(R.id.account_smscode_submit_button).setOnClickListener(this);
      this.initSmartIconLogin();
      this.captchaLayout = (LinearLayout)this.findViewById2(R.id.account_section_captcha_linearlayout);
      this.captchaLayout.setVisibility(8);
      this.phoneEditText = (EditText)this.findViewById2(R.id.account_smscodesend_phonenum_edittext);
      this.captchaEditText = (EditText)this.findViewById2(R.id.account_captcha_edittext);
      // Enter in the phone field submits through SmsEnterKeyListener, the same path the submit
      // button takes.
      this.phoneEditText.setOnKeyListener(new SmsEnterKeyListener(this));
      AccountViewUtils.scheduleKeyboardToggle();
   }

   private void initSmartIconLogin() {
      LinearLayout smartIconLayout = (LinearLayout)this.findViewById2(R.id.account_smarticonlogin_linearlayout);
      SmartIconLoginPanel panel = new SmartIconLoginPanel(smartIconLayout);
      panel.bindDefaultUcLogin();
   }

   @Override
   public void onClick(View view) {
      // Each id maps to one action; ids not listed are ignored.
      switch(view.getId()) {
      case R.id.hideBtn:
         this.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null), 3);
         AccountComponent.getInstance().logStat("btn_signup`" + LoginFacade.getChannel() + "`" + "" + "`" + "");
         break;
      case R.id.btnHeaderBarBack:
         // Pops this page, passing the current pending-request count, then reports UNLOGINED only
         // if no account is logged in; handleBackPressed repeats this for the hardware back key.
         AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
         if(!NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
         }
         break;
      case R.id.account_smscode_submit_button:
         this.submitSmsCode();
      }

   }

   /**
    * Package-private so SmsEnterKeyListener can call it. Checks run in order: a visible captcha
    * section with a blank code stops first, then a phone number rejected by
    * AccountUtils.isPhoneNumber; only when both pass is a loading dialog created and the request
    * sent.
    */
   final void submitSmsCode() {
      String phoneNum = this.phoneEditText.getText().toString();
      // A missing captcha field is treated as an empty code.
      String imgCode = this.captchaEditText == null?"":this.captchaEditText.getText().toString();
      // isShown is true only when the captcha layout and all of its ancestors are visible, so
      // while the section stays GONE no code is required.
      if(this.captchaLayout.isShown() && StringUtils.isBlank(imgCode)) {
         SystemUtils.showToast("请输入验证码！");
      } else if(!AccountUtils.isPhoneNumber(phoneNum)) {
         SystemUtils.showToast("请输入正确的手机号码");
      } else {
         SpinningDialog spDialog = AccountViewUtils.createLoadingDialog(this.context2, "正在发送短信验证码");
         // The dialog goes to the callback, which shows it on start and dismisses it on finish.
         AccountActions.loginWithPassword(phoneNum, imgCode, new SmsSendCallback(this, spDialog, phoneNum));
      }

   }

   @Override
   public void onLoadData(Object params) {
      super.onLoadData(params);
      // A String argument is taken as the phone number to prefill.
      if(params != null && params instanceof String) {
         this.phoneEditText.setText((String)params);
      }

      // A JSONObject argument supplies phonenum and isNeedCaptcha; missing keys give an empty
      // phone and false from optString and optBoolean, so no captcha panel appears.
      if(params != null && params instanceof JSONObject) {
         JSONObject jsonParams = (JSONObject)params;
         AccountLogger.debug("AccountSMSCodeSendPage", "onShown", jsonParams.toString());
         String phoneNumber = jsonParams.optString("phonenum");
         boolean needVendor = jsonParams.optBoolean("isNeedCaptcha");
         this.phoneEditText.setText(phoneNumber);
         if(needVendor) {
            (new CaptchaPanel(this.captchaLayout, phoneNumber, AccountAction.SendSmsCode)).show();
         }
      }

   }

   @Override
   public void onRelease() {
      // Hides the phone field's keyboard after the base class has updated the pending count and
      // possibly fired the login callback.
      super.onRelease();
      AccountViewUtils.hideKeyboard(this.phoneEditText);
   }

   @Override
   public void onHidden() {
      super.onHidden();
      AccountViewUtils.hideKeyboard(this.phoneEditText);
   }

   @Override
   public boolean handleBackPressed() {
      AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
      if(!NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
         AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
      }

      return true;
   }
}
