/*
 * Download callback for the template temp file: on completion it renames the file to
 * .latest_template.zip in the files directory, on error it deletes the file, and it ignores
 * progress.
 */
package cn.lanvitor.app;

import cn.lanvitor.api.http.DownloadListener2;

import java.io.File;

class TemplateDownloadListener implements DownloadListener2
{
    final TemplateUpdateTask task;
    final File file;
    
    TemplateDownloadListener(final TemplateUpdateTask task, final File file) {
        this.task = task;
        this.file = file;
    }
    
    @Override
    public void onProgress(final long n, final long n2) {
    }
    
    @Override
    public void onComplete() {
        this.file.renameTo(new File(NineGameClientApplication.instance.getFilesDir().getAbsolutePath() + "/.latest_template.zip"));
    }
    
    @Override
    public void onError(final Exception ex) {
        this.file.delete();
    }
}
