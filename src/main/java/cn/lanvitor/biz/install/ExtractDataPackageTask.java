/*
 * Runs on the installer's worker thread. It unzips the archive at the record's label path into the
 * target directory and reports progress to the listener. It then removes the record's game id from
 * the installer's extracting map, which extractDataPackage filled before posting this task.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.biz.listener.ProgressListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadRecord;

import java.io.File;

class ExtractDataPackageTask implements Runnable {

    final PackageInstaller owner;

    final DownloadRecord record;

    final File file;

    final ProgressListener callback;

    ExtractDataPackageTask(PackageInstaller installer, DownloadRecord record1, File dirFile,
                           ProgressListener callback1) {
        owner = installer;
        record = record1;
        file = dirFile;
        callback = callback1;
    }

    @Override
    public void run() {
        JsonUtils.unzip(record.label, this.file, this.callback);
        owner.extractingRecords.remove(Integer.valueOf(record.gameId));
    }
}
