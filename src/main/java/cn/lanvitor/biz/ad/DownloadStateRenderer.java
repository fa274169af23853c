/*
 * Turns a DownloadRecord's state codes into the texts, visibility and button labels of one
 * DownloadItemViewHolder row. One shared instance is created lazily and loads every label from
 * resources once. bindState checks record.speed first: any value other than 100 picks an error
 * case, and 100 picks a case by record.progress. It then writes either the status line, progress
 * text, wifi icon and bar (MODE_DEFAULT) or the notice text and bar (any other mode), and puts the
 * action label on whichever button is visible.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadRecord;

public class DownloadStateRenderer {

    private static DownloadStateRenderer instance;

    /**
     * MODE_ALTERNATE is used for main.adapter.GameListAdapter rows. It drives noticeText instead of the status
     * and progress texts.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_ALTERNATE = 1;

    private Context context;

    /**
     * Status-line labels; several are also used as button or notice text.
     */
    private String initText;
    private String downloadingText;
    private String stoppedText;
    private String installingText;
    private String extractingText;
    private String extractingTipsText;
    private String completedText;
    private String addedQueueTipText;
    private String autoPauseTipText;
    private String waitDownloadTipText;

    /**
     * Labels for the error codes carried in record.speed.
     */
    private String notWifiErrorText;
    private String retryFailedErrorText;
    private String networkUnavailableErrorText;
    private String extractFailedErrorText;
    private String extractFailedNoSpaceErrorText;
    private String installFailedErrorText;

    /**
     * Used only as noticeText in MODE_ALTERNATE.
     */
    private String waitingForDownloadText;
    private String extractingErrorText;
    private String installErrorText;

    /**
     * Labels written to the primary or secondary button as opText.
     */
    private String pauseText;
    private String resumeText;
    private String installText;
    private String retryText;
    private String downloadText;


    /**
     * The Context from the first call is kept; contexts passed later are ignored.
     */
    public static DownloadStateRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStateRenderer(context);
        }
        return instance;
    }

    /**
     * Each label is resolved once, so the strings come from the resources of the Context given
     * here.
     */
    public DownloadStateRenderer(Context context) {
        this.context = context;

        Resources res = this.context.getResources();
        initText = res.getString(R.string.init_for_download);
        downloadingText = res.getString(R.string.downloading);
        stoppedText = res.getString(R.string.stopped);
        installingText = res.getString(R.string.installing);
        extractingText = res.getString(R.string.extracting);
        extractingTipsText = res.getString(R.string.extracting_tips);
        completedText = res.getString(R.string.mygame_download_manager_state_completed);
        addedQueueTipText = res.getString(R.string.mygame_download_manager_state_tips_added_queue);
        autoPauseTipText = res.getString(R.string.mygame_download_manager_state_tips_auto_pause);
        waitDownloadTipText = res.getString(R.string.mygame_download_manager_state_tips_wait_download);

        notWifiErrorText = res.getString(R.string.download_record_error_state_not_wifi);
        retryFailedErrorText = res.getString(R.string.download_record_error_state_retry_failed);
        networkUnavailableErrorText = res.getString(R.string.download_record_error_state_retry_network_unavailable);
        extractFailedErrorText = res.getString(R.string.download_record_error_state_extract_failed);
        extractFailedNoSpaceErrorText = res.getString(R.string.download_record_error_state_extract_failed_no_space);
        installFailedErrorText = res.getString(R.string.download_record_error_state_install_failed);

        waitingForDownloadText = res.getString(R.string.waiting_for_download);
        extractingErrorText = res.getString(R.string.extracting_error);
        installErrorText = res.getString(R.string.install_error);

        pauseText = res.getString(R.string.pause);
        resumeText = res.getString(R.string.resume);
        installText = res.getString(R.string.install);
        retryText = res.getString(R.string.retry);
        downloadText = res.getString(R.string.download_text);
    }

    /** 更新wifi提示小图标 */
    private void updateWifiIcon(DownloadItemViewHolder holder, boolean showIcon) {
        // When the icon is hidden its background is left unchanged. When shown, it uses the
        // no-wifi image on a mobile network and the wifi image otherwise.
        int visibility = View.GONE;

        if (showIcon) {
            visibility = View.VISIBLE;
            boolean isMobileNetwork = NetworkUtils.getInstance().isMobileNetwork();

            if (isMobileNetwork) {
                holder.wifiIcon.setBackgroundResource(R.drawable.body_icon_nowifi);
            } else {
                holder.wifiIcon.setBackgroundResource(R.drawable.body_icon_wifi);
            }
        }

        holder.wifiIcon.setVisibility(visibility);
    }

    /** 组装下载速度文字 */
    private String buildSpeedText(long downloadedBytes, long startBytes, long totalBytes) {
        // Only bytes past startBytes are counted; the count is clamped to 0 when downloadedBytes
        // is smaller.
        if (downloadedBytes < startBytes) {
            downloadedBytes = 0;
        } else {
            downloadedBytes -= startBytes;
        }

        // This is integer division. Arguments 1000, 400 and 200 give 600 / 200 = 3, so the text is
        // formatSize(200) + "/s (剩" + formatDuration(3) + ")". With 700 as totalBytes, 600 / 700 =
        // 0 and only the per-second part remains. A totalBytes of 0 or less also yields 0.
        long remainingTime = 0L;
        if (totalBytes > 0) {
            remainingTime = downloadedBytes / totalBytes;
        }

        StringBuilder builder = new StringBuilder();
        if (remainingTime > 0) {
            // For counts within int range, scaling by 1000 and dividing back passes the same whole
            // count to formatDuration.
            int remainTime = (int) (remainingTime * 1000);
            builder.append(JsonUtils.formatSize(totalBytes)).append("/s (").append("剩")
                    .append(JsonUtils.formatDuration(remainTime / 1000)).append(")");
        } else {
            builder.append(JsonUtils.formatSize(totalBytes)).append("/s");
        }

        return builder.toString();
    }

    /** 绑定和刷新下载项状态 */
    public void bindState(DownloadItemViewHolder holder,
                          DownloadRecord record,
                          Bundle extras,
                          long totalBytes,
                          int mode) {
        // record must be non-null; a null holder returns without touching any view.
        if (holder == null) {
            return;
        }

        String noticeText = "";
        String statusText;
        String opText;
        int noticeId = View.INVISIBLE;
        int progressViewId = View.VISIBLE;
        int statusViewId = View.VISIBLE;
        int progressTextViewId = View.VISIBLE;
        int primaryBtnId = View.VISIBLE;
        int secondBtnId = View.GONE;
        boolean showWifiIcon = false;
        boolean primaryBtnEnabled = true;

        // Any speed other than 100 is an error code and takes precedence over the progress code.
        if (record.speed != 100) {
            // 异常状态
            switch (record.speed) {
                case 200:
                    statusText = notWifiErrorText;
                    opText = resumeText;
                    break;

                case 300:
                    // Code 300 builds a retry message from extras' retryCount (0 when the key is
                    // absent). Without extras it falls back to the stopped label.
                    if (extras != null) {
                        statusText = "重连第" + extras.getInt("retryCount") + "次...";
                        opText = pauseText;

                    } else {
                        statusText = stoppedText;
                        opText = pauseText;
                    }
                    break;

                case 302:
                    statusText = networkUnavailableErrorText;
                    opText = retryText;
                    break;

                // Codes 400, 401 and 501 hide the bar and progress text; 401 and 501 also move the
                // action to the secondary button.
                case 400:
                    statusText = extractFailedErrorText;
                    opText = retryText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;

                    if (mode == MODE_ALTERNATE) {
                        noticeId = View.VISIBLE;
                        noticeText = extractingErrorText;
                    }
                    break;

                case 401:
                    statusText = installFailedErrorText;
                    opText = installText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    primaryBtnId = View.GONE;
                    secondBtnId = View.VISIBLE;

                    if (mode == MODE_ALTERNATE) {
                        noticeId = View.VISIBLE;
                        noticeText = installErrorText;
                    }
                    break;

                case 501:
                    statusText = extractFailedNoSpaceErrorText;
                    opText = installText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    primaryBtnId = View.GONE;
                    secondBtnId = View.VISIBLE;

                    if (mode == MODE_ALTERNATE) {
                        noticeId = View.VISIBLE;
                        noticeText = extractingErrorText;
                    }
                    break;

                default:
                    statusText = retryFailedErrorText;
                    opText = retryText;
                    break;
            }
        } else {
            switch (record.progress) {
                // Code -1 leaves only the download button in MODE_DEFAULT. noticeId here matters
                // only in MODE_ALTERNATE.
                case -1:
                    statusText = initText;
                    opText = downloadText;
                    noticeId = View.VISIBLE;
                    progressViewId = View.GONE;
                    statusViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    break;

                case 0:
                    statusText = initText;
                    opText = pauseText;
                    progressViewId = mode == MODE_DEFAULT ? View.GONE : View.VISIBLE;
                    progressTextViewId = View.GONE;
                    break;

                case 1:
                    // In MODE_DEFAULT the rate text is built from endTime, startTime and the
                    // totalBytes argument. The wifi flag takes effect only in MODE_DEFAULT.
                    statusText = mode == MODE_DEFAULT
                            ? buildSpeedText(record.endTime, record.startTime, totalBytes)
                            : downloadingText;
                    opText = pauseText;
                    showWifiIcon = true;
                    break;

                case 2:
                    statusText = stoppedText;
                    opText = resumeText;
                    break;

                case 3:
                    statusText = completedText;
                    opText = installText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    primaryBtnId = View.GONE;
                    secondBtnId = View.VISIBLE;

                    // Here and in the other notice cases the notice is set only for
                    // MODE_ALTERNATE, because that mode never writes statusText.
                    if (mode == MODE_ALTERNATE) {
                        noticeId = View.VISIBLE;
                        noticeText = completedText;
                    }
                    break;

                case 4:
                    statusText = retryFailedErrorText;
                    opText = retryText;
                    break;

                // States 5 and 6 disable the primary button, so its action cannot be clicked while
                // installing or extracting.
                case 5:
                    statusText = installingText;
                    opText = installingText;
                    noticeText = installingText;
                    noticeId = mode == MODE_ALTERNATE ? View.VISIBLE : View.INVISIBLE;
                    primaryBtnEnabled = false;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    break;

                case 6:
                    statusText = extractingTipsText;
                    opText = extractingText;
                    noticeText = extractingText;
                    primaryBtnEnabled = false;

                    if (mode == MODE_DEFAULT) {
                        progressViewId = View.VISIBLE;
                        progressTextViewId = View.VISIBLE;

                    } else {
                        progressViewId = View.GONE;
                        progressTextViewId = View.GONE;
                        noticeId = View.VISIBLE;
                    }
                    break;

                case 7:
                    statusText = addedQueueTipText;
                    opText = resumeText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    break;

                case 8:
                    statusText = waitDownloadTipText;
                    opText = pauseText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;

                    if (mode == MODE_ALTERNATE) {
                        noticeId = View.VISIBLE;
                        noticeText = waitingForDownloadText;
                    }
                    break;

                case 9:
                    statusText = stoppedText;
                    opText = resumeText;
                    break;

                // Unknown progress codes fall back to the completed label, with pauseText on the
                // secondary button.
                default:
                    statusText = completedText;
                    opText = pauseText;
                    progressViewId = View.GONE;
                    progressTextViewId = View.GONE;
                    primaryBtnId = View.GONE;
                    secondBtnId = View.VISIBLE;
                    break;
            }
        }

        // An empty label leaves every view as it was.
        if (statusText == null || "".equals(statusText)) {
            return;
        }

        // MODE_DEFAULT never touches noticeText and sets progressText's visibility but not its
        // text. Any other mode touches only noticeText and the bar, so statusViewId and noticeId
        // each matter in one mode only.
        if (mode == MODE_DEFAULT) {
            holder.statusText.setVisibility(statusViewId);
            holder.statusText.setText(statusText);

            holder.progressText.setVisibility(progressTextViewId);

            updateWifiIcon(holder, showWifiIcon);
            holder.progressBar.setVisibility(progressViewId);
            holder.extraLayout.setVisibility(View.GONE);

        } else {
            holder.noticeText.setVisibility(noticeId);
            holder.progressBar.setVisibility(progressViewId);

            // An empty noticeText keeps whatever text the notice view already showed.
            if (!TextUtils.isEmpty(noticeText)) {
                holder.noticeText.setText(noticeText);
            }
        }

        // Checked case by case, exactly one button is visible and opText goes on it. The primary
        // button's enabled flag is set even when that button is hidden.
        if (secondBtnId == View.VISIBLE) {
            holder.secondaryButton.setText(opText);

        } else {
            holder.primaryButton.setText(opText);
        }

        holder.primaryButton.setVisibility(primaryBtnId);
        holder.primaryButton.setEnabled(primaryBtnEnabled);
        holder.secondaryButton.setVisibility(secondBtnId);
    }

}
