/*
 * Continues a follow after the login prompt. On success it calls the adapter's followGame for the
 * stored item and button; otherwise it re-enables the button and restores the follow label.
 */
package cn.lanvitor.biz.ad;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.ui.ListViewItemButton;

import org.json.JSONObject;

/**
 * 登录结果的回调，登录成功后继续关注
 * 
 */
class FollowLoginCallback extends JsonResponseHandler {

	final DownloadManagerAdapter adapter;

	final GameItem item;

	final ListViewItemButton button;

	FollowLoginCallback(DownloadManagerAdapter adapter, PromptParams params, GameItem item,
			ListViewItemButton button) {
		// The prompt settings go to the JsonResponseHandler base.
		super(params);
		this.adapter = adapter;
		this.item = item;
		this.button = button;
	}

	@Override
	public void handleResponse(boolean success, String resultMessage, JSONObject data) {
		if (success) {
			adapter.followGame(item, button);
		} else {
			button.setEnabled(true);
			button.setText(button.getContext().getResources().getString(R.string.follow));
		}
	}
}
