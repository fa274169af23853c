/*
 * Handles a JSON response for a UserCenterHeader: on success it calls the owner's openMyFollowing,
 * and a failed response does nothing.
 */
package cn.lanvitor.biz.download2;

import org.json.JSONObject;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

class ReloadCallback extends JsonResponseHandler {
	final UserCenterHeader owner;

	ReloadCallback(UserCenterHeader owner, PromptParams params) {
		super(params);
		this.owner = owner;
	}

	@Override
	public void handleResponse(boolean success, String message, JSONObject json) {
		if (success) {
			owner.openMyFollowing();
		}
    }
}
