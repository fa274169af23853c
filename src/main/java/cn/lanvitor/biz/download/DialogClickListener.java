/*
 * Interceptor for the progress dialog's button. It marks the task cancelled, and because
 * markCancelled returns true, the dialog is allowed to dismiss.
 */
package cn.lanvitor.biz.download;

import cn.lanvitor.biz.base.ui.DismissInterceptor;
import cn.lanvitor.biz.base.ui.SingleButtonDialog;

class DialogClickListener implements DismissInterceptor {

    final DownloadTask owner;

    DialogClickListener(DownloadTask task) {
        owner = task;
    }

    @Override
    public boolean shouldDismiss(SingleButtonDialog dialog) {
        return owner.markCancelled();
    }
}
