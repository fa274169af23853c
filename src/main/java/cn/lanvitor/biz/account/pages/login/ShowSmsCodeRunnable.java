/*
 * UI-thread step that hides the login hint and the password section and relabels the SMS-code
 * submit button. It then shows the owner's captcha section and asks the captcha panel to load a
 * captcha for the owner's phone.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.View;
import android.widget.Button;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.pages.widget.CaptchaPanel;

class ShowSmsCodeRunnable implements Runnable{          
	final CaptchaPanel callback;          
	final SmsCodeSendCallback owner;           
	
	ShowSmsCodeRunnable(SmsCodeSendCallback owner2, CaptchaPanel callback2) {
        owner=owner2;
		callback = callback2;
	}

	@Override
	public void run() { 
		
		
		//隐藏输入密码
		owner.owner.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
		owner.owner.findViewById2(R.id.account_password_layout).setVisibility(View.GONE);
		// The cast assumes this id is a Button in the layout.
		Button btn=(Button)owner.owner.findViewById2(R.id.account_smscode_submit_button);
		btn.setText("提交");
		
        owner.owner.captchaLayout.setVisibility(View.VISIBLE);
        callback.refreshCaptcha(owner.phone, null);
	}
}
