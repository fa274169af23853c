/*
 * Carries out one intent action for NotificationsPushService, choosing the work by comparing the
 * action string. A connectivity change to Wi-Fi from any other state triggers a push reset at most
 * once per hour, and the last network state is always recorded. Other actions force pushes, show a
 * stored update or a booked gift notification, or sync follow data and ads. Every exception is
 * caught and logged.
 */
package cn.lanvitor.system.service;

import android.content.Intent;
import android.net.ConnectivityManager;

import cn.lanvitor.biz.install.GiftNotificationManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.pojo.AppUpdateInfo;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.notify.NotifyDispatcher;

class IntentActionTask implements Runnable {
	final String action;
	final Intent intent;
	final NotificationsPushService service;

	IntentActionTask(NotificationsPushService service, Intent intent,
			String action) {
		this.service = service;
		this.intent = intent;
		this.action = action;
	}

	@Override
	public void run() {
		try {
			// A null intent ends the task with nothing done.
			if (intent == null) {
				return;
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkState netState = NetworkUtils.getNetworkState();
				// 只处理网络变化从非WIFI到WIFI的情况
				if (netState == NetworkState.WIFI && service.networkInfo != NetworkState.WIFI) {

					long now = System.currentTimeMillis();
					long lastNetworkStateChangedTime = service.application.getPrefs().getLong(
							"netstate_changed_time", 0);
					Logger.debug("Notify#NotificationsPushService network state change to wifi ");
					// One hour is 3,600,000 ms. A switch to Wi-Fi 30 minutes after the stored time
					// is skipped, but networkInfo is still updated.
					if ((now - lastNetworkStateChangedTime) >= 1 * 60 * 60 * 1000) {
						// The timestamp is saved before the command is handled, so the hour window
						// starts even if handling fails.
						service.application.getPrefs().edit()
								.putLong("netstate_changed_time", now).commit();
						NotifyCommand cmd = new NotifyCommand(
								NotifyDispatcher.op01Code, 0, null);
						service.handle(cmd);
						Logger.debug("Notify#NotificationsPushService reset timer");
						service.application.getPrefs().edit()
								.putBoolean("notifications_push_network_state", true).commit();
					}
				}
				// Updated on every connectivity event, so a later Wi-Fi event while already on
				// Wi-Fi is ignored.
				service.networkInfo = netState;
			} else if ("cn.lanvitor.notifications.push.force".equals(action)) {
				Logger.debug("Notify#NotificationsPushService NOTIFICATION_FORCE_PUSH_TYPE");
				service.pushDueMessages();
				service.requestPushList();
			} else if ("cn.lanvitor.notifications.showNotification".equals(action)) {
				// A missing extra gives code 0.
				Integer code = intent.getIntExtra("notifictionsCode", 0);
				int showType = intent.getIntExtra("showType", 0);
				Logger.debug("Notify#NotificationsPushService NOTIFICATION_TO_SHOW_TYPE code = "+ code);
				// showType 1 shows a booked gift and returns, 0 looks up a stored update by code,
				// and any other value does nothing.
				if(1==showType){
					Logger.debug("Notify#NotificationsPushService NOTIFICATION_TO_SHOW_TYPE showType = "+ showType);
					int bookId = intent.getIntExtra("_id",0);
					long bookTime = intent.getLongExtra("getGiftTime",0);
					// 新预约礼包推送上屏
					GiftNotificationManager.getInstance().notifyBookGift(bookId, bookTime);
                    return;
				}
				if (showType == 0) {
					AppUpdateInfo updateInfo = service.notificationRepository
							.findByCode(code);
					if (updateInfo != null) {
						service.scheduleDefault(updateInfo);
					}
				}
			} else if ("cn.lanvitor.notifications.reset.interval"
					.equals(action)) {
				if (Logger.isDebug()) {
				}
			} else if ("cn.lanvitor.notifications.syncFollowNotify.login".equals(action)) {
				service.requestMessageDetail(null);
				// 获取订阅消息推送内容
				GiftNotificationManager.getInstance().registerRequestListener();
			}
			else if ("cn.lanvitor.notifications.syncFollow".equals(action))
			{
				service.refreshUserAds();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
