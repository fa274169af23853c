/*
 * Runs both crash-report passes, java stack traces first and then native ones, and each pass is
 * listed, sent and deleted through the owning CrashReporter.
 */
package cn.lanvitor.biz.error;

import java.io.File;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;

class CrashFileTask implements Runnable {
    final CrashReporter owner;

    CrashFileTask(CrashReporter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // send java crash
        File crashDir = AppUtils.getCrashDir(owner.context);
        File[] crashfiles = owner.listStacktraceFiles(crashDir);
        reportFiles(crashfiles, false);
        // send native crash
        File jniCrashDir = AppUtils.getJniCrashDir(owner.context);
        File[] jniCrashfiles = owner.listStacktraceFiles(jniCrashDir);
        reportFiles(jniCrashfiles, true);
    }

    private void reportFiles(File[] crashfiles, boolean jniCrash) {
        if (crashfiles != null && crashfiles.length > 0) {
            boolean success = owner.sendFiles(crashfiles, jniCrash);
            // The files are deleted whether or not sending succeeded, so a failed batch is not
            // retried on a later run.
            owner.deleteFiles(crashfiles);
            if (success && jniCrash) {
                // This is recorded only when a native batch was sent successfully.
                StatisticsManager.getInstance().record("jnibreakdown```", true);
            }
        }
    }

}
