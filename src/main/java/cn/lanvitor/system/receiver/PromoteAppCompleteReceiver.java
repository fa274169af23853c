/*
 * Reacts to DownloadManager completion broadcasts, but only for the download id saved in
 * preferences as the last promoted app. It looks up that download, opens the package installer for
 * its local file, and prints every column of a content-scheme file to standard output.
 */
package cn.lanvitor.system.receiver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;

public class PromoteAppCompleteReceiver extends BroadcastReceiver {

	/**
	 * Assigned on each matching broadcast and used only within that call.
	 */
	private DownloadManager downloadManager;

	@Override
	@TargetApi(9)
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// The stored id defaults to -1 and a missing extra to 0. Without a saved id, the two
			// values never match.
			long lastPromoteDownloadId = NineGameClientApplication.getInstance().getPrefs().getLong("prefs_key_last_promote_app_id", -1L);
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
			if (lastPromoteDownloadId == downloadId) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor c = downloadManager.query(query);
				if (c != null) {
					final int columnCount = c.getColumnCount();
					String uriString = null;
					// Scans every column of every row for "local_uri". Each non-empty value
					// launches an installer, and uriString keeps the last value seen, including an
					// empty one.
					while (c.moveToNext()) {
						for (int i = 0; i < columnCount; i++) {
							String columnName = c.getColumnName(i);
							String value = c.getString(i);
							if (columnName.equals("local_uri")) {
								if (!TextUtils.isEmpty(value)) {
									Uri filePathUri = Uri.parse(value);
									Intent install = new Intent(Intent.ACTION_VIEW);
									install.setDataAndType(filePathUri, "application/vnd.android.package-archive");
									// NEW_TASK is required because a receiver's context is not an
									// activity.
									install.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(install);
								}
								uriString = value;
							}
						}
					}
					c.close();

					// Only content-scheme URIs are queried again; file paths skip the dump.
					if (!TextUtils.isEmpty(uriString) && uriString.startsWith("content:")) {
						Cursor cursor = context.getContentResolver().query(Uri.parse(uriString), null, null, null, null);
						int columns = cursor.getColumnCount();
						while (cursor.moveToNext()) {
							{
								for (int j = 0; j < columns; j++) {
									String columnName = cursor.getColumnName(j);
									String columnValue = cursor.getString(j);
									if (columnValue != null) {
										System.out.println(columnName + ": " + columnValue);
									} else {
										System.out.println(columnName + ": null");
									}
								}
							}
						}
						cursor.close();
					}
				}
			}
		}
	}
}
