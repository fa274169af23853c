/*
 * Shows a message box for an installed package whose metadata PackageUtil.hasGmsMetaData accepts.
 * showDialogAsync queues a DialogTask on TaskExecutor, and that task calls showMessageBox only
 * when GSF is not installed. showMessageBox looks up a game id by matching the installed APK's
 * package name, version code and file size against download records. It then starts
 * MessageBoxActivity with the app label and game id, and records a stat.
 */
package cn.lanvitor.biz.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.lanvitor.activity.MessageBoxActivity;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.PackageUtil;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;

import java.io.File;

/**
 * <b>Helper class for Dialog</b><br>
 * 
 * 
 */
public class InstallDialogHelper {

	public static void showDialogAsync(Context context, String packageName) {
		TaskExecutor.execute(new DialogTask(context, packageName));
	}

	static void showMessageBox(Context context, String packageName) {
		if (!PackageUtil.hasGmsMetaData(context, packageName)) {
			return;
		}

		// Stays empty if any lookup step fails or finds no record, and the dialog is still shown
		// with the empty id.
		String gameId = ""; // return "" if gameId not found
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			File sourceFile = new File(packageInfo.applicationInfo.sourceDir);

			if (sourceFile.exists()) {
				DownloadRecord record = DaoFactory.getDao(DownloadDao.class)
						.findRecordByVersion(packageInfo.packageName, packageInfo.versionCode, sourceFile.length());
				if (record != null) {
					gameId = String.valueOf(record.gameId);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		// A separate try block, so a failed game-id lookup never stops the dialog from starting.
		try {
			Intent intent = new Intent(context, MessageBoxActivity.class);
			String label = PackageUtil.getAppLabel(context, packageName);
			intent.putExtra("dialog_id", 1);
			intent.putExtra("extra_pkg_label", label);
			intent.putExtra("extra_pkg_game_id", gameId);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
			StatisticsManager.getInstance().addStat("btn_googleframeworkbox", "a",
					packageName, gameId);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
