/*
 * Downloads another product's package in the background: onCreate posts a download notification
 * under id 0, with a DownloadNotification view and the application's download PendingIntent as its
 * tap action, and onStartCommand starts OtherProductDownloadTask with the appUrl extra.
 */
package cn.lanvitor.system.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadNotification;

public class OtherProductDownloadService extends Service {
	/**
	 * Set on the first start and never cleared in this class, so later starts only show a toast
	 * instead of launching a second task.
	 */
	private boolean downloading;
    long startedAt;
    DownloadNotification notificationView;
    Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("%s Service onCreate", "Upgrade#");
        notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.tickerText = "开始下载";
        notification.contentIntent = NineGameClientApplication.getInstance().getDownloadPendingIntent();
        notificationView = new DownloadNotification(NineGameClientApplication.getInstance());
        notificationView.title = "张三";
        notification.contentView = notificationView.buildRemoteViews();
        NineGameClientApplication.getInstance().getNotificationManager()
                .notify(0, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloading) {
        	Toast.makeText(this, "已启动后台下载, 请稍候.", Toast.LENGTH_SHORT).show();
        } else {
        	downloading = true;
            String appURL = intent.getStringExtra("appUrl");
            if(appURL == null) {
            	Toast.makeText(this, "更新地址出错.", Toast.LENGTH_SHORT).show();
                stopSelf();
            } else {
            	new OtherProductDownloadTask(this).execute(appURL);
            }
        }
        // START_REDELIVER_INTENT makes the system restart a killed service with the same intent,
        // so the download URL comes back.
        return START_REDELIVER_INTENT;
    }

}
