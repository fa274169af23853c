/*
 * Handles the result of a follow request from the game detail page. On success it shows the follow
 * dialog, re-enables the button with the unfollow label and records a success statistic. On error
 * it restores the follow label, then either retries the follow or shows a failure toast.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.FollowDialogHelper;

class FollowActionListener implements StatusCallback {
	final GameDetailNativePage host;
	FollowActionListener(GameDetailNativePage host){
		this.host = host;
	}
        @Override
        public void notifyStatus(int code, String msg) {
		FollowDialogHelper.showFollowSuccess(host.getRootView().getContext());

            	host.followButton.setEnabled(true);
            	host.followButton.setText("取消关注");
            
        	// The statistic uses ymlq only when the host's a1 equals ymlq; any other value is
        	// recorded as xqy_xq, with the game id from the key info.
        	if(StringUtils.isEqual("ymlq", host.statInfo.a1)){
        		StatisticsManager.getInstance().addStat("bookonlinegamesuccess", "ymlq", "" + host.gameInfo.getKeyInfo().getString("gameId"), "");
        	}else
        		StatisticsManager.getInstance().addStat("bookonlinegamesuccess", "xqy_xq", "" + host.gameInfo.getKeyInfo().getString("gameId"), "");
            }

	@Override
	public void notifyError(int code, String msg) {
		host.followButton.setEnabled(true);
		host.followButton.setText("关注");
		// For error code 5000014, the SDK flag is set and the follow is requested again through
		// doFollow instead of showing the failure toast.
		if(code == 5000014){
			AccountGlobals.sdkReady = true;
			host.doFollow();	
		}else{
			host.app.showAnimationsToast(host.resources.getString(R.string.follow_fail), null, 0, 0);
		}
	}
}
