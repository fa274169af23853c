/*
 * Runnable that switches a TicketLoginDialog between two layouts. In submit mode it hides the
 * login info and ticket entry views, relabels the login button as submit and shows the captcha
 * layout. Otherwise it restores those views, uses the login_immediately string for the button and
 * hides the captcha. It touches views, so it belongs on the UI thread.
 */
package cn.lanvitor.biz.account.pages.login;

import android.view.View;
import android.widget.Button;

import cn.lanvitor.R;

class TicketLoginViewUpdater implements Runnable {
	final TicketLoginDialog page;
	final boolean submitMode;

	TicketLoginViewUpdater(TicketLoginDialog page, boolean submitMode) {
		this.page = page;
		this.submitMode = submitMode;
	}

	@Override
	public void run() {
		if(this.submitMode) {
			page.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
			page.findViewById2(R.id.account_ticket_enter_dialog).setVisibility(View.GONE);
			((Button) page.findViewById2(R.id.account_ticketlogin_login_button)).setText("提交");
			page.captchaLayout.setVisibility(View.VISIBLE);
			return;
		}
		page.findViewById2(R.id.account_login_info).setVisibility(View.VISIBLE);
		page.findViewById2(R.id.account_ticket_enter_dialog).setVisibility(View.VISIBLE);
		((Button) page.findViewById2(R.id.account_ticketlogin_login_button)).setText(
				page.context2.getString(R.string.login_immediately));
		page.captchaLayout.setVisibility(View.GONE);
	}
}
