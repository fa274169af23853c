/*
 * Background check run before a downloaded package is installed. It decides whether the download
 * may replace the installed app and posts the verdict to UpgradeCheckTask on the UI thread.
 */
package cn.lanvitor.activity;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;

class GameCheckTask implements Runnable {
	
	final MainActivity activity;
	final boolean checkVersion;
	final boolean checkSignature;
	final DownloadRecord downloadRecord;
	final InstalledGameInfo installedInfo;
	
	GameCheckTask(MainActivity activity, boolean checkVersion, boolean checkSignature,
			InstalledGameInfo installedInfo, final DownloadRecord downloadRecord) {
		this.activity = activity;
		this.checkVersion = checkVersion;
		this.checkSignature = checkSignature;
		this.installedInfo = installedInfo;
		this.downloadRecord = downloadRecord;
	}
	
	@Override
	public void run() {
		// Without a signature check, the verdict is just checkVersion. With one, the signature
		// comparison alone decides.
		boolean success = this.checkVersion;
		
		if(this.checkSignature) {
			// 签名比较
			String publicSourcePath = JsonUtils.getSignature(this.installedInfo.publicSourcePath);
			String label = JsonUtils.getSignature(this.downloadRecord.label);
			// The signatures match when both are equal non-null strings or both are null. A null
			// signature against a non-null one fails.
			if ((publicSourcePath != null && publicSourcePath.equals(label)) 
					|| (null == publicSourcePath && null == label)) {
				success = true;
			} else {
				success = false;
			}
		}
		
		// 把结果抛到主线程处理
		TaskExecutor.runOnUiThread(new UpgradeCheckTask(this, success));	
		
		// 如果没有验证签名不同，执行下载任务
		if (success) {
			this.activity.installApk(this.downloadRecord);
		}
	}
}
