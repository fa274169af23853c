/*
 * Holds the display state of one download notification in public fields that callers set, then
 * turns that state into RemoteViews for the custom_notification layout. setActionIntent fills
 * pendingIntent, which buildRemoteViews attaches only when the action button is visible. Each
 * text, progress and network-icon view gets its content only when its visibility field is VISIBLE.
 */
package cn.lanvitor.module.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import cn.lanvitor.R;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.system.service.DownloadService;

/**
 * 通知栏状态的封装类。
 *
 */
public class DownloadNotification {

    private Context context;

    /**
     * 标题。
     */
    public String title = "";

    /**
     * 第一行文字。
     */
    public String text1 = "";

    /**
     * 第二行文字。
     */
    public String text2 = "";

    /**
     * 时间（剩余时间）。
     */
    public String time = "";

    /**
     * 按钮文字。
     */
    public String buttonText = "暂停";

    /**
     * 操作的具体行为！
     */
    public PendingIntent pendingIntent = null;

    /**
     * 状态标志。
     */
    public int statusIconRes = R.drawable.tabbar_download;

    /**
     * 进度。
     */
    public int progress = 0;


    /**
     * 按钮显示标志。
     */
    public int buttonVisibility = View.GONE;

    /**
     * 进度条显示标志。
     */
    public int progressVisibility = View.GONE;

    /**
     * 第一行文字组件的显示标志。
     */
    public int text1Visibility = View.VISIBLE;

    /**
     * 第二行文字组件的显示标志。
     */
    public int text2Visibility = View.VISIBLE;

    /**
     * 网络图标的显示标志。
     */
    public int networkIconVisibility = View.GONE;

    /**
     * 不定进度条显示标志。
     */
    public int indeterminateVisibility = View.GONE;

    /**
     * 状态图标的显示标志。
     */
    public int iconVisibility = View.VISIBLE;

    /**
     * 通知栏构造函数。
     */
    public DownloadNotification(Context context) {
        this.context = context;
    }

    /**
     * 根据成员变量构造 RemoteViews
     */
    public RemoteViews buildRemoteViews() {

        RemoteViews views = new RemoteViews(
                context.getPackageName(), R.layout.custom_notification);

        views.setTextViewText(R.id.tvNotifTitle, title);

        views.setViewVisibility(R.id.tvNotifText1, text1Visibility);
        if (text1Visibility == View.VISIBLE) {
            views.setTextViewText(R.id.tvNotifText1, text1);
        }

        views.setTextViewText(R.id.tvNotifTime, time);

        // Below API 11 the button is always hidden, and the field itself is overwritten, so it
        // stays GONE for any later build from this object.
        if (Build.VERSION.SDK_INT < 11) {
            buttonVisibility = View.GONE;
        }

        views.setViewVisibility(R.id.btnAction, buttonVisibility);
        if (buttonVisibility == View.VISIBLE) {
            views.setTextViewText(R.id.btnAction, buttonText);
            if (pendingIntent != null) {
                views.setOnClickPendingIntent(R.id.btnAction, pendingIntent);
            }
        }

        views.setViewVisibility(R.id.ivStateIcon, iconVisibility);
        views.setImageViewResource(R.id.ivStateIcon, statusIconRes);

        views.setViewVisibility(R.id.tvNotifText2, text2Visibility);
        if (text2Visibility == View.VISIBLE) {
            views.setTextViewText(R.id.tvNotifText2, text2);
        }

        views.setViewVisibility(R.id.progressBarWrapper, progressVisibility);
        if (progressVisibility == View.VISIBLE) {
            // The bar's maximum is 100, so progress is read as a percentage from 0 to 100.
            views.setProgressBar(R.id.progressBar, 100, progress, false);
        }

        views.setViewVisibility(R.id.ivNetworkIcon, networkIconVisibility);
        if (networkIconVisibility == View.VISIBLE) {

            // Connected networks other than Wi-Fi get the no-Wi-Fi icon; with no connection the
            // icon is hidden even though networkIconVisibility asked for it.
            NetworkState networkState = NetworkUtils.getNetworkState();

            if (networkState == NetworkState.WIFI) {
                views.setImageViewResource(R.id.ivNetworkIcon, R.drawable.icon_notify_wifi);
            } else if (networkState.isConnected()) {
                views.setImageViewResource(R.id.ivNetworkIcon, R.drawable.icon_notify_nowifi);
            } else {
                views.setViewVisibility(R.id.ivNetworkIcon, View.GONE);
            }
        }

        // The indeterminate bar is only shown or hidden; it needs no content.
        views.setViewVisibility(R.id.indeterminateProgressBarWrapper, indeterminateVisibility);

        return views;
    }

    /**
     * 设置操作意图。
     */
    public void setActionIntent(int action, int gameId, String pkgName) {
        // DownloadService receives the action code, game id and package name as extras.
        Intent buttonPlayIntent = new Intent(context, DownloadService.class);
        buttonPlayIntent.putExtra("notify_btn_action", action);
        buttonPlayIntent.putExtra("gameId", gameId);
        buttonPlayIntent.putExtra("pkgName", pkgName);

        // 设置不同的Intent Type，否则都是同一个
        buttonPlayIntent.setType(String.valueOf(gameId));

        // PendingIntent matching ignores extras but not the type, so using gameId as the type
        // gives each game its own PendingIntent. With request code 0, FLAG_UPDATE_CURRENT then
        // replaces the extras of an earlier intent for the same game.
        pendingIntent = PendingIntent.getService(context, 0, buttonPlayIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
