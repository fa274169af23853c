/*
 * Checks the server for a newer app version and shows the result. checkUpdate shows a spinner and
 * sends an upgrade-check request with the OS SDK string and the installed versionCode. The request
 * manager calls back onRequestFinished or onRequestError, and both pass type 1501 to
 * handleVersionResponse. After a two-second delay, a found version either opens the upgrade dialog
 * for manual checks or starts UpgradeService at once for automatic ones; no version shows a
 * "latest version" box. The result is also saved in preferences and posted on the event bus.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.operation.NewVersionHandler;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.system.service.UpgradeService;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * 检测是否软件更新
 */
public class UpgradeChecker implements
    View.OnClickListener, RequestListener {

  /**
   * Reused across checks; its tag carries the download URL that UpgradeDialogCallback reads.
   */
  UpgradeMessageDialog upgradeDialog;
  /**
   * Created lazily in showProgress and dismissed by the delayed tasks or after a parsing error.
   */
  SpinningDialog progressDialog;
  /**
   * Read by RequestCancelListener, which aborts it when the latest-version dialog is cancelled.
   */
  HttpGet httpRequest;
  Context context;
  private NineGameClientApplication app;
  private MessageBoxDialog updateDialog;
  /**
   * Set before each request; UpgradeDialogTask uses it to choose between showing a dialog and
   * starting the download at once.
   */
  boolean manualCheck;

  public UpgradeChecker(Context context) {
    this.context = context;
    app = NineGameClientApplication.getInstance();
  }

  public void checkUpdate(final boolean isManual) {
    final NetworkState st = NetworkUtils.getNetworkState();

    // With no network the user only gets a toast, with no spinner and no request, so manualCheck
    // keeps its previous value.
    if (st == NetworkState.UNAVAILABLE) {
      app.showAnimationsToast(app.getString(R.string.network_unavailable), null, 0, 0);
      return;
    }
    showProgress(app.getString(R.string.update_checking));
    this.manualCheck = isManual;
    requestVersion();
  }

  /**
   * Build.VERSION.SDK is the SDK level as a string; exceptions while reading the version code or
   * sending are logged and not rethrown.
   */
  private void requestVersion() {
    try {
      String osVersion = Build.VERSION.SDK;
      int versionCode = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
      app.getNetRequester().execute(
          ApiRequests.upgradeCheck(osVersion, String.valueOf(versionCode)), this);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /**
   * A null bundle, a missing key or the literal "{}" all count as no new version, so an error
   * callback without the key also ends in the latest-version dialog. A non-empty object must hold
   * description and appUrl, because getString throws when either is missing and the catch then
   * only dismisses the spinner.
   */
  private void handleVersionResponse(Bundle params) {
    try {
      String jsonStr = params != null ? params.getString(NewVersionHandler.newVersionKey) : null;
      JSONObject json = jsonStr == null || jsonStr.equals("{}") ? null : new JSONObject(jsonStr);
      boolean hasNewVersion = false;
      if (json != null && json.length() > 0) {
        String description = json.getString("description");
        String appUrl = json.getString("appUrl");
        String versionName = JsonUtils.getString(json, "versionName");
        long size = JsonUtils.getLong(json, "size");
        String uploadTime = JsonUtils.getString(json, "uploadTime");
        // Stores the running versionCode under pref_old_version before the upgrade starts.
        NineGameClientApplication.getInstance().getPrefs().edit()
            .putInt("pref_old_version", NineGameClientApplication.versionCode).commit();
        // Both branches wait 2000 ms before touching the UI, so the spinner stays up for at least
        // that long after the response.
        TaskExecutor.executeDelayed(2000, new UpgradeDialogTask(this, description, appUrl, versionName, size,
            uploadTime));
        hasNewVersion = true;
      } else {
        TaskExecutor.executeDelayed(2000, new LatestVersionTask(this));
      }

      // Written in both branches, so a check that finds nothing overwrites an earlier true.
      NineGameClientApplication.getInstance().getPrefs().edit()
          .putBoolean("pref_has_new_version", hasNewVersion).commit();

      // Subscribers to HAS_NEW_VERSION get the same boolean that was just stored.
      NineGameClientApplication.getInstance().getEventBus()
          .post(EventType.HAS_NEW_VERSION, hasNewVersion);
    } catch (Exception e) {
      Logger.error(e);
      if (progressDialog != null) {
        progressDialog.dismiss2();
      }
    }
  }

  public void showProgress(String message) {
    // The cast requires context to be a MainActivity; the dialog is built once and only its
    // message changes on later calls.
    if (progressDialog == null) {
      progressDialog = new SpinningDialog((MainActivity) context);
    }
    progressDialog.setMessage(message);
    progressDialog.show();
  }

  /**
   * Passes the URL to UpgradeService as the "appUrl" extra, shows "启动后台下载..." (starting background
   * download) and records a statistic tagged with the installed version name.
   */
  final void startUpgradeService(String url) {
    Intent intent = new Intent(context, UpgradeService.class);
    intent.putExtra("appUrl", url);
    context.startService(intent);
    NineGameClientApplication.getInstance().showAnimationsToast("启动后台下载...", null, 0, 0);
    StatisticsManager.getInstance().addStat(
        "btn_selfupgrade`zcgxdhk`"
            + InstalledAppsCollector.getVersionName(context) + "`");
  }

  /**
   * The dialog is created once and refilled on each call with new listeners; appUrl goes into its
   * tag for the button handler, and its buttons read "关闭" (close) and "立即更新" (update now).
   */
  final void showUpgradeDialog(String description, String appUrl, String versionName, long size,
      String uploadTime) {
    if (upgradeDialog == null) {
      upgradeDialog = new UpgradeMessageDialog(context);
    }
    upgradeDialog.setTitle("版本更新");
    upgradeDialog.setButton1Text("关闭");
    upgradeDialog.setButton2Text("立即更新");
    upgradeDialog.setVersionInfo(versionName, size);
    upgradeDialog.setReleaseTime(uploadTime);
    upgradeDialog.setMessage(description);
    upgradeDialog.setTag(appUrl);
    upgradeDialog.setCancelable(true);
    upgradeDialog.setOnCancelListener(new UpgradeDialogCancelListener(this));
    upgradeDialog.setListener(new UpgradeDialogCallback(this));
    upgradeDialog.showDialog(true, false);
  }

  final void showLatestVersionDialog() {
    // The cancel listener is attached only when the dialog is first built, while the button
    // listener is replaced on every call.
    if (updateDialog == null) {
      updateDialog = new MessageBoxDialog(context);
      updateDialog.setOnCancelListener(new RequestCancelListener(this));
    }
    updateDialog.setListener(new UpgradeNoticeCallback(this));
    updateDialog.setTitle("更新提示");
    updateDialog.setFirstButtonText("确定");
    updateDialog.setMessageHtml("已经是最新版本!");
    updateDialog.setTitleTag(null);
    updateDialog.showWithOptions(false, false);
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public void onRequestFinished(Request request, Bundle params) {
    // Only request type 1501 is handled; any other type is ignored.
    switch (request.getRequestType()) {
      case 1501:
        handleVersionResponse(params);
        break;
    }
  }

  @Override
  public void onRequestError(Request request, Bundle params, int statusCode, int errorType) {
    // Errors go through the same handler, so a failed check is handled like an empty response
    // unless the bundle still carries version data.
    switch (request.getRequestType()) {
      case 1501:
        handleVersionResponse(params);
        break;
    }
  }
}
