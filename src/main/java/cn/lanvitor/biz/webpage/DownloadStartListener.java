package cn.lanvitor.biz.webpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import cn.lanvitor.biz.base.web.BaseInflatedView;

/**
 * The listener that is notified when a file should be downloaded.
 */
public class DownloadStartListener implements DownloadListener {

    final BaseInflatedView page;

    public DownloadStartListener(BaseInflatedView wvpage) {
        page = wvpage;
    }

    /**
     * Notify the host application that a file should be downloaded
     *
     * @param url                The full url to the content that should be downloaded
     * @param userAgent          the user agent to be used for the download.
     * @param contentDisposition Content-disposition http header, if present.
     * @param mimetype           The mimetype of the content reported by the server
     * @param contentLength      The file size reported by the server
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // The download is handed to whichever app handles the URL. userAgent, contentDisposition,
        // mimetype and contentLength are not used.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an Activity requires NEW_TASK, and
        // without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            page.context2.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            page.app.showAnimationsToast("无下载器可下载文件", null, 0, 0);
        }
    }

}
