/*
 * Self-upgrade dialog callback. The first button logs a stat and downloads the new package; the
 * second button finishes the main activity.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.base.ui.UpgradeDialogListener;
import cn.lanvitor.biz.stat.StatisticsManager;

/**
 * 自升级结果监听
 */
class SelfUpgradeDialogListener implements UpgradeDialogListener {

	final MainActivity activity;
	final String downloadUrl;
	final String appId;

	SelfUpgradeDialogListener(MainActivity activity, String appId, String downloadUrl) {
		this.activity = activity;
		this.appId = appId;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void onButton1Result(boolean isFromPopup) {
		statistics(appId);
		activity.downloadApk(downloadUrl);
	}

	@Override
	public void onButton2Result(boolean isFromPopup) {
		activity.finish();
	}
	
	private void statistics(String appId) {
		// For example, appId 12 gives btn_selfupgrade`qzgxdhk`12`, ending with a trailing
		// backtick.
		StringBuilder sb = new StringBuilder();
		sb.append("btn_selfupgrade");
		sb.append("`").append("qzgxdhk");
		sb.append("`").append(appId);
		sb.append("`");
		StatisticsManager.getInstance().addStat(sb.toString());
	}
}
