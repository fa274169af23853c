/*
 * Manages launcher shortcuts through broadcasts and the launcher's favorites content provider. The
 * two add methods broadcast an INSTALL_SHORTCUT intent carrying a name, an icon resource and the
 * intent to launch; removal broadcasts UNINSTALL_SHORTCUT with matching extras and then rewrites
 * an old component name in the stored favorites. Counting and rewriting both find the provider
 * through findLauncherAuthority, which scans installed packages for a read permission containing
 * "launcher.permission.READ_SETTINGS", and query the favorites table by title. Each shortcut
 * method catches and logs its own exceptions instead of throwing.
 */
package cn.lanvitor.biz.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.activity.UserGuideActivity;
import cn.lanvitor.module.debug.Logger;

import java.util.List;

public class ShortcutHelper
{
	/**
	 * 添加跳转到我的游戏页的快捷方式
	 */
	public static void addMainShortcut(Context context, String shorcutName, int iconResource) {
		try {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// The "duplicate" extra set to false asks the launcher not to add a second shortcut
			// with the same name.
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shorcutName);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResource);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("request", "request_jump_to_my_games_page");
			intent.putExtra("launchmygamespage", true);
			// The type gets the current time in milliseconds appended, so each call produces a
			// launch intent with a different type value.
			intent.setType("launchflag" + System.currentTimeMillis());
			intent.setAction("android.intent.action.MAIN");  
			intent.addCategory("android.intent.category.LAUNCHER");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			// The broadcast is asynchronous, so the method returns without knowing whether a
			// launcher created the shortcut; countFavorites can look for it afterwards.
			context.sendBroadcast(shortcutIntent);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 此方法用于添加用户新手引导页的快捷入口
	 */
	public static void addGuideShortcut(Context context, String shortcutName, int iconResource) {
		try {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResource);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
			Intent mainIntent = new Intent(context, UserGuideActivity.class);
			mainIntent.setAction("android.intent.action.MAIN");  
			mainIntent.addCategory("android.intent.category.LAUNCHER");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			context.sendBroadcast(shortcutIntent);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 此方法用于删除用户新手引导页的快捷入口<br />
	 * 同时会从桌面快捷方式中匹配旧的快捷方式并修改其组件名
	 */
	public static void removeGuideShortcut(Context context, String shortcutName, int iconResource) {
		try {
			Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResource);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			Intent mainIntent = new Intent();
			// setClassName with the context's package gives the same component as
			// UserGuideActivity.class in addGuideShortcut, so the uninstall intent carries the
			// same target.
			mainIntent.setClassName(context, "cn.lanvitor.activity.UserGuideActivity");
			mainIntent.setAction("android.intent.action.MAIN");  
			mainIntent.addCategory("android.intent.category.LAUNCHER");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			context.sendBroadcast(shortcutIntent);
			// Inner try: a failure while rewriting favorites is logged on its own and does not
			// affect the uninstall broadcast already sent.
			try {
				// 从快捷方式中匹配旧的快捷方式并修改其组件名
				final String LAUNCHER_SETTINGS_AUTHORITY = findLauncherAuthority(context, "launcher.permission.READ_SETTINGS");
				if(LAUNCHER_SETTINGS_AUTHORITY != null) {
					String uriAuthority = "content://" + LAUNCHER_SETTINGS_AUTHORITY + "/favorites?notify=true";
					Cursor cursor = context.getContentResolver().query(Uri.parse(uriAuthority), null,  "title=?", new String[] { shortcutName }, null);
					if(cursor != null) {
						try {
						if(cursor.getCount() > 0 && cursor.moveToFirst()) {
							final String OLD_INTENT_FLAG = "component=cn.lanvitor/.UserGuideActivity";
							final String NEW_INTENT_FLAG = "component=cn.lanvitor/.activity.UserGuideActivity";
							String oldIntent = null;
							// Only the first row whose intent contains the old component string is
							// rewritten; the update's where clause matches the full old intent
							// text, so every row holding that identical text changes.
							while(!cursor.isAfterLast()) {
								oldIntent = cursor.getString(cursor.getColumnIndex("intent"));
								if(oldIntent != null && oldIntent.contains(OLD_INTENT_FLAG)) {
									// Example: "...component=cn.lanvitor/.UserGuideActivity;end"
									// becomes
									// "...component=cn.lanvitor/.activity.UserGuideActivity;end".
									String newIntent =  oldIntent.replace(OLD_INTENT_FLAG, NEW_INTENT_FLAG);
									ContentValues values = new ContentValues();
									values.put("intent", newIntent);
									context.getContentResolver().update(Uri.parse(uriAuthority), values, "intent=?", new String[] { oldIntent });
									break;
								}
								cursor.moveToNext();
							}
						}
						} finally {
							// Closed in finally so the cursor is released even when reading or
							// updating throws.
							cursor.close();
						}
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 此方法用于获取桌面上指定名称的快捷方式数量，若其中没有intent包含className的记录则返回0
	 */
	public static int countFavorites(Context context, String shortcutName, String className) {
		int HAS_SHORTCUT = 0;
		try {
			final String LAUNCHER_SETTINGS_AUTHORITY = findLauncherAuthority(context, "launcher.permission.READ_SETTINGS");
			if(LAUNCHER_SETTINGS_AUTHORITY == null) {
				return HAS_SHORTCUT;
			} 
			String contentURI =  "content://" + LAUNCHER_SETTINGS_AUTHORITY + "/favorites?notify=true";
			Cursor cursor = context.getContentResolver().query(
					Uri.parse(contentURI),
					null, 
					"title=?", 
					new String[] { shortcutName }, 
					null);
			if(cursor != null) {
				try {
				// Example: three rows titled shortcutName, one of whose intents contains
				// className, return 3; if none contains it, 0. A null cursor, a missing provider
				// or any exception also yields 0.
				HAS_SHORTCUT = cursor.getCount();
				if(HAS_SHORTCUT > 0) {
					boolean hasFavorite = false;
					if(cursor.moveToFirst()) {
						int colIntentIndex = cursor.getColumnIndex("intent");
						String intent = null;
						while(!cursor.isAfterLast()) {
							intent = cursor.getString(colIntentIndex);
							// contains is a substring test, so a className that is part of a
							// longer name also matches.
							if(intent != null && intent.contains(className)) {
								hasFavorite = true;
								break;
							}
							cursor.moveToNext();
						}
					}
					// 如果匹配到了intent包含参数className的快捷方式,则认为快捷方式创建成功
					HAS_SHORTCUT = hasFavorite ? HAS_SHORTCUT : 0;
				}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
			HAS_SHORTCUT = 0;
		}
		return HAS_SHORTCUT;
	}
	
	/**
	 * 获取桌面的授权信息
	 */
	private static String findLauncherAuthority(Context context, final String permissionSet) {
		String authority = null;
		if(permissionSet != null) {
			PackageManager packageManager = context.getPackageManager();
			// Requests provider info for every installed package; the first provider in list order
			// whose readPermission contains permissionSet wins, and the labelled break leaves both
			// loops at once.
			List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
			if(packageInfoList != null) {
				out:for (PackageInfo packageInfo : packageInfoList) {
					ProviderInfo[] providerInfos = packageInfo.providers;
					if(providerInfos != null) {
						for (ProviderInfo providerInfo : providerInfos) {
							if(providerInfo.readPermission != null  && providerInfo.readPermission.contains(permissionSet)) {
								//hack: 适配HTC机型的快捷方式特征
								final String HTC_SHORTCUT_PROVIDER = "com.htc.launcher.settings";
								// A matching read permission that contains "htc" maps to the fixed
								// authority "com.htc.launcher.settings" instead of the provider's
								// own.
								authority = providerInfo.readPermission.contains("htc") ? HTC_SHORTCUT_PROVIDER : providerInfo.authority;
								break out;
							}
						}
					}
				}
			}
		}
		// Null when permissionSet is null or no provider matched; both callers then skip the
		// favorites query.
		return authority;
	}
	
	public static String getBuildName(Context context) {
		return context.getString(R.string.build);
	}
}
