/*
 * Starts a game's download from its id. It either reports that a download is already recorded or
 * fetches the game's info and hands it to DownloadHelper. start builds a task, and startDownload
 * posts CheckDownloadRunnable to TaskExecutor, which calls resolveDownload. A DownloadRecord found
 * for the id leads to ShowDownloadingRunnable on the UI thread. Otherwise ShowLinkLoadingRunnable
 * shows a closable progress dialog and a page request is sent, and its result goes through
 * ParseDataRunnable to launchDownload. The cancelled flag, set when the dialog is closed, limits
 * the later steps to closing the dialog, with no toast and no download.
 */
package cn.lanvitor.biz.download;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.SingleButtonDialog;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.net.operation.GameInfoByParamsOperation;
import cn.lanvitor.net.request.ApiRequests;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 公共的 判断是否是下载中 链接下载 以及调起本地下载的代码
 */
public class DownloadTask implements RequestListener {

    /**
     * Must parse as an int for the record lookup; it is also sent in the request and used in the
     * stats.
     */
    String gameId = null;
    /**
     * Chooses the stat source in ParseDataRunnable when no message id is stored.
     */
    boolean fromPush = false;
    private Context context;
    private SingleButtonDialog progressDialog;
    /**
     * Set by the dialog's button or by cancelling the dialog, and never cleared. showDownloading
     * and launchDownload check it.
     */
    private boolean cancelled = false;

    /**
     * Private, so tasks come only from start, which also launches the lookup.
     */
    private DownloadTask(Context context, String gameId, boolean fromPush) {
        this.gameId = gameId;
        this.context = context;
        this.fromPush = fromPush;
    }

    public static void start(Context mContext, String gameId, boolean fromPush) {
        DownloadTask task = new DownloadTask(mContext, gameId, fromPush);
        task.startDownload();
    }

    /**
     * The dialog is created once, with both its cancel listener and its button interceptor leading
     * to markCancelled. Later calls only refresh the button text and the message.
     */
    public void showProgress(String content) {
        if (progressDialog == null) {
            progressDialog = new SingleButtonDialog(
                    context);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DownloadCancelListener(this));
            progressDialog.setInterceptor(new DialogClickListener(this));
        }
        progressDialog.setButtonText("关闭");
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    void cancel() {
        markCancelled();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true so the dialog's interceptor lets the button dismiss it.
     */
    boolean markCancelled(){
        cancelled = true;
        return true;
    }

    public void startDownload() {
        TaskExecutor.execute(new CheckDownloadRunnable(this));
    }

    void resolveDownload() {
        DownloadRecord record = queryRecord();

        // A stored record means the game is already being downloaded, so no request is made.
        if (record != null) {
            String path = record.savePath;
            TaskExecutor.runOnUiThread(new ShowDownloadingRunnable(this, path));
        } else {

            TaskExecutor.runOnUiThread(new ShowLinkLoadingRunnable(this));

            StringBuilder sb = new StringBuilder();
            // Builds the request parameter. "|" is URL-encoded to %7C, so id 123 gives
            // "gid%7C123".
            sb.append("gid").append(URLEncoder.encode("|")).append(gameId);
            NineGameClientApplication.getInstance().getNetRequester()
                    .execute(ApiRequests.getTclientPage("1", sb.toString()), this);
        }
    }

    void showLinkLoading() {
        try {
            showProgress("链接下载资源中...");
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    void showDownloading(String path) {
        // The dialog is closed in every case, which does nothing if none was shown. The toast
        // appears only when not cancelled, and a null path leaves just the suffix.
        dismissProgress();
        if (!cancelled) {
            NineGameClientApplication.getInstance().showAnimationsToast(
                    (path == null ? "" : path) + "正在下载中", null,
                    0, 0);
        }
    }

    /**
     * Any failure, such as a non-numeric gameId, is logged at warn level and returns null, which
     * sends resolveDownload down the network path.
     */
    private DownloadRecord queryRecord() {
        DownloadRecord record = null;
        try {
            int id = Integer.parseInt(gameId);
            DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
            record = dao.findRecordByGameId(id);
        } catch (Exception e) {
            Logger.warn(e);
        }
        return record;
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        int requestType = request.getRequestType();
        switch (requestType) {
            // Only type 2301 is handled. Parsing is moved off this callback and onto TaskExecutor.
            case 2301:
                String gameInfo = data
                        .getString(GameInfoByParamsOperation.GAME_INFO_OBJECT_KEY);
                TaskExecutor.execute(new ParseDataRunnable(this, gameInfo));
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle data, int error, int errorCode) {
        // A failed info request closes the dialog and shows the failure toast.
        launchDownload(null);
    }

    /**
     * Called from ParseDataRunnable with built parameters, or from onRequestError with null. With
     * parameters it starts the download and reports through GameNameCallback; a cancelled task
     * does neither.
     */
    void launchDownload(JSONObject jsonObject) {
        dismissProgress();
        if (!cancelled) {
            if (jsonObject != null) {
                DownloadHelper.startDownloadWithCallback(null, jsonObject, true, new GameNameCallback(this));
            } else {
                NineGameClientApplication.getInstance().showAnimationsToast("启动下载任务失败",
                        null, 0, 0);
            }
        }
    }


}
