/*
 * Handles actions from the login page's account history list. Action 0 asks, through the page's
 * shared message box, whether to delete the account at a row; action 1 fills the login form from
 * the saved session at a row and collapses the list. Account names come from accountInfos, whose
 * rows are maps keyed by Integer, and sessions come from items. On confirmation,
 * DeleteConfirmListener hands both lists and the row back to the page for removal.
 */
package cn.lanvitor.biz.account.pages;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.ResultListener;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
class AccountListHandler implements ResultListener {
	final UcidLoginPage page;
	final ArrayList accountInfos;
	final List items;
	final ImageView arrowView;

	AccountListHandler(UcidLoginPage page, ArrayList list, List items,
			ImageView imageview) {
		this.page = page;
		accountInfos = list;
		this.items = items;
		arrowView = imageview;
	}

	@Override
	public void onResult(Object param1, Object param2) {
		handleAction((Integer)param1, param2);
	}

	public void handleAction(Integer action, Object obj) {
		switch (action.intValue()) {
		case 0:
			final int position = (Integer) obj;
			HashMap hashmap = (HashMap) accountInfos.get(position);
			final String account = (String) hashmap.get(Integer.valueOf(1));
			// The dialog is created once and reused, so its title, buttons, message and listener
			// are set again on every delete request.
			if (page.dialog == null) {
				page.dialog = new MessageBoxDialog(page.context2);
			}
			page.dialog.setTitle("温馨提示");
			page.dialog.setFirstButtonText("取消");
			page.dialog.setSecondButtonText("确认");
			String format = String.format("确定要删除账号%s?", new Object[] { account });
			page.dialog.setMessageColorSpan(format, format.length(),
					page.app.getResources().getColor(R.color.light_gray6));
			page.dialog.setListener(new DeleteConfirmListener(this, position));
			page.dialog.showWithOptions(true, false);
			break;
		case 1:
			final int positon = (Integer) obj;
			SessionDetail sessionDetail = (SessionDetail) items.get(positon);
			page.setAccount(sessionDetail.getAccount());
			page.accountEdit.setText(sessionDetail.getAccount());
			// Picking an entry toggles historyExpanded, hides the list and resets the arrow to
			// point down, closing the dropdown in one step.
			page.historyExpanded = !page.historyExpanded;
			page.historyListView.setVisibility(View.GONE);
			arrowView
					.setImageDrawable(page.context2.getResources().getDrawable(
							R.drawable.account_img_arrow_down));
			// Password mode is on only when the session's saved password (p2) is non-empty.
			if (TextUtils.isEmpty(sessionDetail.getP2())) {
				page.setPasswordMode(false);
			} else {
				page.setPasswordMode(true);
			}
			// After the mode: it stores into the slot of the current mode.
			page.setPassword(sessionDetail.getP2());
		default:
			break;
		}
	}
}
