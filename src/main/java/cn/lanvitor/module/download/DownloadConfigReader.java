/*
 * Reads a download's progress from its binary .cfg file in the APK directory. The file is mapped
 * read-only and viewed as longs: slot 0 holds the segment count in its low byte (and, for the
 * typed reader, a type in its top 16 bits), slot 1 is returned as is, slot 2 is a starting total,
 * and slot pairs from 3 on are segment bounds. Both readers return null when the directory or file
 * is missing, the count is zero, or reading throws.
 */
package cn.lanvitor.module.download;

import android.content.Context;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;

public class DownloadConfigReader {

    /**
     * 读取下载信息。
     *
     * @return 为空表示读取失败。
     */
    public static long[] readDownloadInfo(Context context, DownloadRecord downloadRecord) {
        File dir = AppUtils.getApksDir(context);
        if (dir != null) {
            String dirString = dir.toString();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // The path has the form <apksDir>/<downloadUrl>.<versionCode>_<status>.apk.cfg, so a
            // different status points to a different file.
            sb.append(dirString).append('/').append(downloadRecord.downloadUrl).append('.')
                    .append(downloadRecord.versionCode).append('_')
                    .append(downloadRecord.status).append(".apk.cfg");
            String filePath = sb.toString();
            File configFile = new File(filePath);
            if (configFile.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(filePath);

                    // Longs are read big-endian, the default order of a mapped buffer; an empty
                    // file makes get(0) throw, and the catch turns that into null.
                    LongBuffer rbuffer = fileInputStream.getChannel()
                            .map(FileChannel.MapMode.READ_ONLY, 0L, configFile.length())
                            .asLongBuffer();

                    // The cast applies before the mask, so only the low 8 bits count, allowing at
                    // most 255 segments.
                    int segmentCount = (int) rbuffer.get(0) & 0x00FF;
                    if (segmentCount > 0) {
                        long used = rbuffer.get(2);
                        int start;
                        for (int i = 0; i < segmentCount; ++i) {
                            start = i * 2 + 3;
                            // Each pair (start, end) is subtracted by its span: with slot 2 = 1000
                            // and pairs (0,100) and (200,250), used becomes 1000 - 100 - 50 = 850.
                            used -= rbuffer.get(start + 1) - rbuffer.get(start);
                        }

                        return new long[]{used, rbuffer.get(1)};
                    }
                } catch (Exception e) {
                    Logger.warn(e);
                    return null;
                } finally {
                    JsonUtils.closeQuietly(fileInputStream);
                }
            }
        }

        return null;
    }

    /**
     * 读取多类型下载信息。
     *
     * @return 为空表示读取失败。
     */
    public static long[] readDownloadInfoWithType(Context context, DownloadRecord downloadRecord) {
        File dir = AppUtils.getApksDir(context);
        if (dir != null) {
            String dirString = dir.toString();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            sb.append(dirString).append('/').append(downloadRecord.downloadUrl).append('.')
                    .append(downloadRecord.versionCode).append('_')
                    .append(downloadRecord.status).append(".apk.cfg");
            String filePath = sb.toString();
            File configFile = new File(filePath);
            // Unlike readDownloadInfo, an empty file is skipped here before mapping.
            if (configFile.exists() && configFile.length() > 0) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(filePath);

                    LongBuffer rbuffer = fileInputStream.getChannel()
                            .map(FileChannel.MapMode.READ_ONLY, 0L, configFile.length())
                            .asLongBuffer();

                    long lengthLong = rbuffer.get(0);
                    int segmentCount = (int) lengthLong & 0x00FF;
                    if (segmentCount > 0) {
                        // Together the two masks keep the low 16 bits of the shifted value, which
                        // are bits 48 to 63 of slot 0: for slot 0 = 0x0002000000000003 this gives
                        // type 2 and 3 segments.
                        int type = (int) (lengthLong >> 48) & 0xFF00;
                        type |= (int) (lengthLong >> 48) & 0x00FF;
                        long used = rbuffer.get(2);
                        int start;
                        for (int i = 0; i < segmentCount; ++i) {
                            start = i * 2 + 3;
                            used -= rbuffer.get(start + 1) - rbuffer.get(start);
                        }
                        // The type is widened to long so it can share the array with the computed
                        // total and slot 1.
                        return new long[]{type, used, rbuffer.get(1)};
                    }
                } catch (Exception e) {
                    Logger.warn(e);
                    return null;
                } finally {
                    JsonUtils.closeQuietly(fileInputStream);
                }
            }
        }

        return null;
    }
}
