/*
 * Downloads an APK for the id passed as the first execute parameter into the upgrade directory as
 * "_other.apk". On the main thread, it then updates the owning service's notification and, on
 * success, opens the package installer. OtherProductDownloadListener drives progress during the
 * download, either by editing the shared notification directly or by calling
 * publishDownloadProgress. The service's notification, notificationView and startedAt fields are
 * shared with that listener. Whatever the outcome, showResult ends by stopping the service.
 */
package cn.lanvitor.system.service;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.File;

class OtherProductDownloadTask extends AsyncTask<String, String, Boolean> {

    /**
     * Its notification and notificationView are written both by the listener on the download
     * thread and by showResult on the main thread.
     */
    final OtherProductDownloadService service;

    /**
     * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs only after the
     * background step has finished.
     */
    private File downloadFile;

    OtherProductDownloadTask(OtherProductDownloadService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadApk(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    // 供下载监听器发布进度
    void publishDownloadProgress(String... values) {
        publishProgress(values);
    }

    /**
     * 后台下载安装包
     */
    protected Boolean downloadApk(String... params) {
        boolean ret = false;
        // This is read before the try, so executing with no parameters throws here instead of
        // returning false.
        String gameId = params[0];
        try {
        	// The fixed name gives the same path on every run, so showResult always points the
        	// installer at this one file.
        	downloadFile = new File(AppUtils.getUpgradeDir(service), "_other.apk");
            // Any exception, including one from getUpgradeDir, is logged and leaves ret false, so
            // downloadFile is never dereferenced on that path.
            ret = HttpApi.downloadToFile(gameId, downloadFile, new OtherProductDownloadListener(this));
        } catch (Exception e) {
            Logger.error(e);
        }

        return ret;
    }

    protected void updateProgress(String... progress) {
    }

    protected void showResult(Boolean result) {
        try {
            if (result) {
                Uri uri = Uri.fromFile(downloadFile);

                Intent installIntent = new Intent(
                        Intent.ACTION_VIEW);
                installIntent.setDataAndType(
                        uri,
                        "application/vnd.android.package-archive");
                // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Sound is set only for the success notification, not for failure.
                service.notification.defaults = Notification.DEFAULT_SOUND;
                service.notification.tickerText = service.getString(R.string.launch_name)
                        + service.getString(R.string.mygame_download_manager_state_completed);
                service.notification.icon = R.drawable.notification_icon;
                // Lets a tap on the final notification dismiss it.
                service.notification.flags |= Notification.FLAG_AUTO_CANCEL;

                service.notificationView.text1 = "下载完成";
                // Hides the progress bar and status widgets that the listener made visible.
                service.notificationView.progressVisibility = View.GONE;
                service.notificationView.text2Visibility = View.GONE;
                service.notificationView.networkIconVisibility = View.GONE;
                service.notification.contentView = service.notificationView.buildRemoteViews();

                // Id 0 matches the listener's, so the progress notification is replaced by the
                // finished one.
                NineGameClientApplication.getInstance().getNotificationManager()
                        .notify(0, service.notification);

                // An exception here falls to the outer catch; the completion notification has
                // already been posted by then.
                service.startActivity(installIntent);
            } else {
                // The launch name is passed as the format argument of the upgrade_failed string.
                service.notification.tickerText = service.getString(
                        R.string.upgrade_failed, service.getString(R.string.launch_name));
                service.notification.icon = R.drawable.notification_icon;
                service.notification.flags |= Notification.FLAG_AUTO_CANCEL;

                service.notificationView.text1 = "下载失败";
                service.notificationView.progressVisibility = View.GONE;
                service.notificationView.text2Visibility = View.GONE;
                service.notificationView.networkIconVisibility = View.GONE;
                service.notification.contentView = service.notificationView.buildRemoteViews();

                NineGameClientApplication.getInstance().getNotificationManager()
                        .notify(0, service.notification);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Runs after success, failure or any exception, so the service never outlives this
            // task.
            service.stopSelf();
        }
    }

}
