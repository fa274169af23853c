/*
 * After an icon download, moves the file from filePath to the path held in record.category and
 * posts DOWNLOAD_EVENT_ICON_DOWNLOADED with the record; a failure is only logged.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

/**
 * 图标下载监听器。
 *
 */
class IconDownloadListener implements DownloadListener2 {

    private DownloadRecord record;

    private String filePath;

    public IconDownloadListener(DownloadRecord record, String filePath) {
        this.record = record;
        this.filePath = filePath;
    }

    @Override
    public void onProgress(long completedBytes, long totalBytes) {
    }

    @Override
    public void onComplete() {
        JsonUtils.moveFile(filePath, record.category);
        NineGameClientApplication.getInstance()
                .getEventBus().postWithArg(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, record, 1);
    }

    @Override
    public void onError(Exception e) {
        // No event is posted on error, so listeners only hear about successes.
        Logger.warn(e);
    }
}
