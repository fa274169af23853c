/*
 * Saves a JSON config to SystemConfigController.localConfigFile on a worker thread, then hashes
 * the saved file with Codec and records that hash through LoginPrefs.setConfigCode.
 */
package cn.lanvitor.biz.account.core.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.util.FileUtil;
import cn.lanvitor.biz.account.core.util.codec.Codec;

/**
 * 写配置服务器返回的系统配置至本地文件线程
 */
final class WriteConfigThread extends Thread {
    /**
     * Captured at construction and serialized only when run executes.
     */
    final JSONObject json;

    WriteConfigThread(final String threadName, final JSONObject s) {
        super(threadName);
        json = s;
    }

    @Override
    public void run() {
        // Written first so the hash below covers the content just saved.
        FileUtil.writeFile(SystemConfigController.localConfigFile, json.toString());
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(SystemConfigController.localConfigFile));
            LoginPrefs.setConfigCode(Codec.hash(fis));
        } catch (FileNotFoundException e) {
            // If the file can't be opened for hashing, no config code is stored and the file is
            // removed; only a failed delete is logged.
            if (!new File(SystemConfigController.localConfigFile).delete()) {
                AccountLogger.error("SystemConfigCtrl", "writeToLocalFile", SystemConfigController.localConfigFile + "文件删除失败 " + e.getMessage());
            }
        } finally {
            // Closed whether hashing succeeded or not; a close failure is only logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AccountLogger.warn("SystemConfigCtrl", "writeToLocalFile", "关闭文件流时出现异常");
                }
            }
        }
    }
}
