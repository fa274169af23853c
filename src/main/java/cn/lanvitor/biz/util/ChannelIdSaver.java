/*
 * Runnable that writes install parameters into a per-channel config file on external storage. It
 * reads the current config JSON through AppUtils and makes sure the directory and file exist. It
 * merges the SDK parameter, timestamp and force flag with AppUtils.fillInstallParams, then
 * overwrites the file with the result. Each failure path reports a save_ch_failed stat tagged with
 * the channel id and a reason, then logs.
 */
package cn.lanvitor.biz.util;

import android.os.Environment;

import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ChannelIdSaver implements Runnable {
    final int channelId;
    final String sdkParam;
    final long timestamp;
    final boolean forceFlag;
    
    ChannelIdSaver(int channelId, String sdkParam, long timestamp, boolean forceFlag) {
        super();
        this.channelId = channelId;
        this.sdkParam = sdkParam;
        this.timestamp = timestamp;
        this.forceFlag = forceFlag;
    }
    
    @Override
    public void run() {
        if(AppUtils.isSdCardAvailable()) {
            // Path is <external storage>/ucgamesdk/<channelId>/config, so each channel id has its
            // own directory.
            File configsDir = new File(Environment.getExternalStorageDirectory() + "/ucgamesdk/" + this.channelId + "/");
            File configFile = new File(configsDir.getAbsolutePath() + "/config");
            JSONObject config = AppUtils.readSdkConfigJson(this.channelId);
            if(AppUtils.ensureConfigFile(configsDir, configFile)) {
                FileOutputStream outputStream = null;
                try {
                    JSONObject filledConfig = AppUtils.fillInstallParams(config, this.sdkParam, this.timestamp, this.forceFlag);
                    // append is false, so the file is truncated and fully replaced by the filled
                    // JSON.
                    outputStream = new FileOutputStream(configFile, false);
                    // getBytes uses the platform default charset.
                    outputStream.write(filledConfig.toString().getBytes());
                    outputStream.flush();
                }
                catch(JSONException e) {
                    // The reason is prefixed with jsonerror_ or IOErr_ so the two failure kinds
                    // can be told apart in stats.
                    StatReporter.sendStatWithObject(null, "save_ch_failed", "saveChannelIdToSd", "" + this.channelId, "jsonerror_" + e.getMessage());
                    Logger.debug(e);
                }
                catch(IOException e) {
                    StatReporter.sendStatWithObject(null, "save_ch_failed", "saveChannelIdToSd", "" + this.channelId, "IOErr_" + e.getMessage());
                    Logger.debug(e);
                }
                finally {
                    // Runs on success and on both failures; outputStream is still null if
                    // fillInstallParams threw before the stream was opened.
                    JsonUtils.closeQuietly(outputStream);
                }
            }
            else {
                StatReporter.sendStatWithObject(null, "save_ch_failed", "saveChannelIdToSd", "" + this.channelId, "create_file_failed");
                Logger.warn("%s 创建文件失败", "Util#");
            }
        }
        else {
            Logger.info("%s SD卡不可用", "Util#");
        }
    }
}
