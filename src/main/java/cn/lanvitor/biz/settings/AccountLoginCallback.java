/*
 * Login callback for the settings page: when the account login reports success it opens the
 * account manager page, and a failed login, the message and the JSON body are all ignored. The
 * prompt parameters go straight to the base handler.
 */
package cn.lanvitor.biz.settings;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.page.PageId;

import org.json.JSONObject;

class AccountLoginCallback extends JsonResponseHandler {

	final SettingsMainPage settingsPage;

	AccountLoginCallback(SettingsMainPage page, PromptParams params) {
		super(params);
		settingsPage = page;
	}

	@Override
	public void handleResponse(boolean success, String message, JSONObject response) {
		if (success) {
			AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
		}
	}

}
