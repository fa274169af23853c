/*
 * Posts user notifications and keeps scheduled reminders in sync between NetGameNotificationDao
 * rows and AlarmManager alarms that broadcast to NotificationsReceiver. An alarm is identified by
 * its action plus the type "NetGameNotifications" + rowId, so setAlarm and cancelAlarm with the
 * same rowId address the same PendingIntent; extras play no part in that match. showNotification
 * packs its parameters into AppUpdateInfo fields, and postNotification copies them into extras on
 * the tap intent.
 */
package cn.lanvitor.biz.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.lanvitor.R;
import cn.lanvitor.activity.UserGuideActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetGameNotificationDao;
import cn.lanvitor.model.pojo.AppUpdateInfo;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.system.receiver.NotificationsReceiver;

import java.util.List;

public class NotificationsPushUtil {
	/**
	 * 创建Notifications
	 */
	private static Notification buildNotification(Intent intent, final AppUpdateInfo info) {
		final NineGameClientApplication app = NineGameClientApplication.getInstance();
		// Request code info.count gives each notification id its own PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(app, info.count, intent, 0);
		long when = System.currentTimeMillis();
		Notification n = new Notification(R.drawable.notification_icon, info.title, when);
		RemoteViews contentView = new RemoteViews(app.getPackageName(), R.layout.custom_push_notification);
		contentView.setTextViewText(R.id.tvNotifTitle, info.title);
		String contentText = info.content;
		contentView.setTextViewText(R.id.tvNotifText, contentText);
		// Shows the posting time, not any time carried in info.
		contentView.setTextViewText(R.id.tvNotifTime, JsonUtils.formatTime(System.currentTimeMillis()));
		n.contentView = contentView;
		n.contentIntent = contentIntent;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		return n;
	}

	/**
	 * Opens UserGuideActivity with the target location, type and id as extras; NEW_TASK lets it
	 * start from a non-activity context such as the application.
	 */
	public static Intent createJumpIntent(final Context context, final int type, final String location, final int id) {
		Intent intent = new Intent(context, UserGuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("request", "notifictions_jump_to_page");
		intent.putExtra("bundle_key_from_main_activity", true);
		intent.putExtra("notifications_targert_location", location);
		intent.putExtra("notifications_type", type);
		intent.putExtra("notifications_id", id);
		// A fresh timestamp type makes every intent differ under Intent.filterEquals, so an
		// existing PendingIntent with stale extras is never reused under flags 0.
		intent.setType(System.currentTimeMillis() + "");// 用以区分不同的intent
		return intent;
	}

	/**
	 * 更新NetGameNotificationDao里面的信息
	 */
	public static void updateNotifyInfoAndSetAlarm(final Context context, final ContentValues values, final NetGameNotificationInfo info) {
		if (info == null)
			return;
		final NetGameNotificationDao notificationDao = DaoFactory.getDao(NetGameNotificationDao.class);//通知
		NetGameNotificationInfo oldNetGameNotificationInfo = notificationDao.findByTargetAndType(info.targetId, info.alarmType);

		if (oldNetGameNotificationInfo != null) {
			if ((info.title != null && !info.title.equals(oldNetGameNotificationInfo.title))
					|| (info.content != null && !info.content.equals(oldNetGameNotificationInfo.content))
					|| (info.getGiftTime != -1 && info.getGiftTime != oldNetGameNotificationInfo.getGiftTime)) {
				// 更新闹钟
				Logger.info("Notify#NotificationsPushUtil updateNotifyInfoAndSetAlarm start update alarm:%s , c:%s , time:%d", info.title, info.content,
						info.getGiftTime);
				cancelAlarm(context, oldNetGameNotificationInfo.rowId);
				notificationDao.updateByTargetAndType(values, info.targetId, info.alarmType);
				// A getGiftTime of -1 keeps the stored time, so a title-only change reschedules at
				// the old moment.
				setAlarm(context, info.getGiftTime != -1 ? info.getGiftTime : oldNetGameNotificationInfo.getGiftTime, oldNetGameNotificationInfo.rowId);
			}
		} else {
			Logger.info("Notify#NotificationsPushUtil updateNotifyInfoAndSetAlarm start insert alarm:%s , c:%s , time:%d", info.title, info.content,
					info.getGiftTime);
			notificationDao.insert(info);
			// rowId is assigned by the database, so the row is looked up again by its key fields.
			NetGameNotificationInfo notify = notificationDao.findByKey(info.gameId, info.targetId, info.alarmType, info.getGiftTime, info.title);
			setAlarm(context, notify.getGiftTime, notify.rowId);
		}

	}

	public static void cancelAllNotifications(final Context context, final int gameId, final int state) {
		final NetGameNotificationDao notificationDao = DaoFactory.getDao(NetGameNotificationDao.class);
		// Rows are read before deletion so their rowIds remain available for cancelling alarms.
		List<NetGameNotificationInfo> list = notificationDao.findByGameAndType(gameId, state);
		notificationDao.deleteByGameAndType(gameId, state);
		for (NetGameNotificationInfo notify : list) {
			cancelAlarm(context, notify.rowId);
		}
	}

	/**
	 * when is wall-clock milliseconds (RTC_WAKEUP). FLAG_UPDATE_CURRENT refreshes the extras of an
	 * existing PendingIntent for this id, and set replaces any earlier alarm on it.
	 */
	public static void setAlarm(final Context context, final long when, final int id) {
		final Intent intent = createBroadcastIntent(context, "cn.lanvitor.notifications.showNotification", "NetGameNotifications" + id);
		intent.putExtra("_id", id);
		intent.putExtra("showType", 1);
		intent.putExtra("getGiftTime", when);
		intent.putExtra("request", "notifictions_jump_to_page");

		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC_WAKEUP, when, pi);
	}

	public static void cancelAlarm(final Context context, final int id) {
		final Intent intent = createBroadcastIntent(context, "cn.lanvitor.notifications.showNotification", "NetGameNotifications" + id);

		intent.putExtra("request", "notifictions_jump_to_page");

		// Extras and request code 0 match setAlarm, so this resolves to the same PendingIntent
		// whose alarm is being cancelled.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		mgr.cancel(pi);
	}

	public static Intent createBroadcastIntent(final Context context, final String action, final String type) {
		Intent intent = new Intent(context, NotificationsReceiver.class);
		intent.setAction(action);
		// An empty type leaves the intent with the component and action only.
		if (!TextUtils.isEmpty(type)) {
			intent.setType(type);
		}
		return intent;
	}

	/**
	 * Field mapping: count is the notification id, priority the alarm type, startTime the target
	 * type, flags the game id, extra the stat key.
	 */
	public static void showNotification(int urlType, String urlLocation, String text, String content, int gameListType, int id, int alarmType, long targetType,
			int gameId, String imageUrl, int startTime, String statKey) {
		AppUpdateInfo info = new AppUpdateInfo();
		info.type = urlType;
		info.title = text;
		info.content = content;
		info.url = urlLocation;
		info.type2 = gameListType;
		info.count = id;
		info.priority = alarmType;
		info.startTime = targetType;
		info.flags = gameId;
		info.title2 = imageUrl;
		info.state = startTime;
		info.extra = statKey;
		postNotification(info);
	}

	public static void postNotification(final AppUpdateInfo info) {

		NineGameClientApplication app = NineGameClientApplication.getInstance();

		Intent intent = createJumpIntent(app, info.type, info.url, info.type2);
		intent.putExtra("notification_alarm_type", info.priority);
		intent.putExtra("notification_target_type", info.startTime);
		intent.putExtra("notification_gameId_type", info.flags);
		intent.putExtra("notification_stat_type", info.extra);
		Notification n = buildNotification(intent, info);
		// Posting again with the same id replaces the earlier notification.
		app.getNotificationManager().notify(info.count, n);
		if (!TextUtils.isEmpty(info.extra)) {
			// 统计信息
			StatisticsManager.getInstance().addStat("noti_display", info.extra, "", "");
		}
		// 提醒类型为6时同步更新游戏摘要
		if (info.priority == 6) {
			InterestManager.getInstance().updateSummary(info.flags, info.content);
		}
	}

	/**
	 * Example: alarmType 3, targetType 2, targetLocation 1 give 2000321. Ids stay distinct only
	 * while targetType and targetLocation are within 0–9.
	 */
	public static int makeNotifyId(final int alarmType, final int targetType, final int targetLocation) {
		return 2000000 + alarmType * 100 + targetType * 10 + targetLocation;
	}
}
