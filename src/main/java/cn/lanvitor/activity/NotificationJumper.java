/*
 * Handles a notification tap. It waits briefly, stores the notification id and a source flag in
 * preferences, then posts a page-switch event whose target page is chosen from markers in the URL.
 */
package cn.lanvitor.activity;

import android.content.SharedPreferences;

import cn.lanvitor.page.PageId;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.module.debug.Logger;

class NotificationJumper implements Runnable {

	final MainActivity activity;
	final int notifyId;
	final String url;
	final int alarmType;
	
	NotificationJumper(MainActivity activity, int notifyId, String url, int type) {
		this.activity = activity;
		this.notifyId = notifyId;
		this.url = url;
		this.alarmType = type;
	}

	@Override
	public void run() {
		// 等待界面
		try {	
			// The 500 ms sleep gives the interface time to appear before the switch. An
			// interruption is logged and the jump still continues.
			Thread.sleep(500);			
		} catch (InterruptedException e) {
			Logger.error(e);
		}

		// 通知点击跳转
		SharedPreferences.Editor editor = activity.app.getPrefs().edit();
		editor.putInt("pref_key_from_notifictions_id", notifyId).commit();
		
		// Markers are tested in order, so a URL with both pageType=fullscreen and game_detail goes
		// fullscreen. Matching is case-sensitive, so pageType and pagetype are different markers.
		if (url.contains("pageType=fullscreen")) {
			editor.putBoolean("pref_key_from_notifictions_special", true).commit();					
			activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_FULLSCREEN_COMMON, url), 3);
		} else if (url.contains("game_detail") || url.contains("pagetype=01")) {
			// An alarmType of -1 stores the plain detail flag; any other value stores the alarm
			// type instead.
			if (-1 != alarmType) {
				editor.putInt("pref_key_from_notifictions_alarm_type_detail", alarmType).commit();
			} else {
				editor.putBoolean("pref_key_from_notifictions_detail", true).commit();				
			}
			activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_GAME_DETAIL, url), 3);
		} else if (url.contains("game_article") || url.contains("pagetype=04")) {
			if (-1 != alarmType) {
				editor.putInt("pref_key_from_notifictions_alarm_type_detail", alarmType).commit();
			} else {
				editor.putBoolean("pref_key_from_notifictions_detail", true).commit();				
			}
			activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, url), 3);
		} else {
			// A URL that matches none of the markers falls back to the special page.
			editor.putBoolean("pref_key_from_notifictions_special", true).commit();					
			activity.eventManager.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_SPECIAL, url), 3);
		}
	}

}
