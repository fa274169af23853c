/*
 * Downloads the self-upgrade apk from the first URL into the upgrade folder on a background
 * thread, then hands it to the system installer. HttpApi reports byte counts through this
 * listener's onProgress, which publishes a percentage that onProgressUpdate shows in the dialog on
 * the UI thread. The result is the file only when the download succeeded and the package manager
 * can read it as an archive. onPostExecute then dismisses the dialog and starts the installer, or
 * shows a toast when the result is null.
 */
package cn.lanvitor.biz.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.DownloadProgressDialog;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

/**
 * The forced self-upgrade: downloads the new apk while the dialog shows its progress, checks that the
 * file is a package the system can read, and hands it to the installer.
 */
public class ApkVerifyTask extends AsyncTask<String, Integer, File> implements DownloadListener2 {
    private final Activity activity;
    private final DownloadProgressDialog dialog;

    public ApkVerifyTask(Activity activity, DownloadProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected File doInBackground(String... urls) {
        File apk = new File(AppUtils.getUpgradeDir(activity), "_upgrade.apk");
        try {
            // A thrown exception, a failed download or an archive the package manager cannot parse
            // all return null, which onPostExecute turns into the failure toast.
            if (HttpApi.downloadToFile(urls[0], apk, this)
                    && activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0) != null) {
                return apk;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public void onProgress(long current, long total) {
        if (total > 0) {
            // A total of zero or less publishes nothing. Multiplying by 100L before dividing keeps
            // the integer percentage exact, e.g. 512 of 2048 bytes gives 25.
            publishProgress((int) (100L * current / total));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception exception) {
        Logger.error(exception);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgressValue(values[0]);
        dialog.setProgressText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(File apk) {
        dialog.dismissIfShowing();
        if (apk == null) {
            NineGameClientApplication.getInstance().showAnimationsToast("更新包下载失败.", null, 0, 0);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
