/*
 * Re-exposes the notification-forwarding receiver under this package, unchanged.
 */
package cn.lanvitor.service;

import cn.lanvitor.system.receiver.NotificationsReceiver;

public class NotificationsBroadcast extends NotificationsReceiver {

}
