/*
 * Receives the result of a follow request started by GameListAdapter.followGame and updates the
 * row's button, the item and the list to match. On success the item is marked followed and the
 * adapter redraws. On error code 5000014 the follow restarts through the adapter's onFollowClick;
 * any other error restores the button.
 */
package cn.lanvitor.biz.ad;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.FollowDialogHelper;

/**
 * 关注的回调
 * 
 */
class FollowCallback implements StatusCallback {

	final GameListAdapter adapter;

	final ListViewItemButton button;

	final GameItem item;

	FollowCallback(GameListAdapter adapter, ListViewItemButton button, GameItem item) {
		this.adapter = adapter;
		this.button = button;
		this.item = item;
	}

	@Override
	public void notifyStatus(int stateCode, String message) {
		button.setText(R.string.followed);
		FollowDialogHelper.showFollowSuccess(button.getContext());
		item.followed = true;
		StatisticsManager.getInstance().addStat("bookonlinegamesuccess", item.getAdStatData().source,
				"" + item.record.gameId, "");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void notifyError(int errorCode, String errorMessage) {
		// The retry sets AccountGlobals.sdkReady first. onFollowClick then disables the button
		// again and repeats the login check.
		if (errorCode == 5000014) {
			AccountGlobals.sdkReady = true;
			adapter.onFollowClick(item, button);
		} else {
			button.setEnabled(true);
			NineGameClientApplication.getInstance()
					.showAnimationsToast(
							button.getContext().getString(R.string.follow_fail), null, 0, 0);
			button.setText(R.string.follow);
		}
	}
}
