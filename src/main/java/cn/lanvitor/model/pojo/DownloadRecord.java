/*
 * Describes one download: its source URL, target path, package identity, timing, progress and
 * error state. It can be sent across processes as a Parcelable, with DownloadRecordCreator as its
 * reader. The two long constructors fill different subsets of fields, so a caller has to pick the
 * one that carries the values it needs. writeToParcel fixes the field order the reader depends on.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRecord implements Parcelable {
    public static final Parcelable.Creator<DownloadRecord> CREATOR = new DownloadRecordCreator();

    public int gameId;
    public String downloadUrl;
    public String savePath;
    public String packageName;
    public int versionCode;
    public String md5;
    public String label;
    public String iconUrl;
    public String category;
    public String tag;
    public long startTime;
    public long endTime;
    public int progress;
    public int speed;
    public int errorCode;
    public String errorMessage;
    public int retryCount;
    public String fileName;
    public int status;
    public long downloadedBytes = 0;
    public long totalBytes;
    public int flags = 0;
    public boolean wifiOnly = false;
    public boolean paused;
    public String extra;
    public String source;
    public int network;

    public DownloadRecord() {

    }

    /**
     * Sets totalBytes but leaves source, flags and network at their defaults of null, 0 and 0.
     */
    public DownloadRecord(int gameId, String downloadUrl, String savePath, String packageName,
            int versionCode, String md5, String label, String iconUrl, String category, String tag,
            long startTime, long endTime, int progress, int speed, long totalBytes, int errorCode,
            String errorMessage, int retryCount, String fileName, int status) {
        this.gameId = gameId;
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
        this.md5 = md5;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.label = label;
        this.iconUrl = iconUrl;
        this.category = category;
        this.tag = tag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.progress = progress;
        this.speed = speed;
        this.totalBytes = totalBytes;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.retryCount = retryCount;
        this.fileName = fileName;
        this.status = status;
    }

    /**
     * Sets source, flags and network but not totalBytes, which stays 0.
     */
    public DownloadRecord(int gameId, String downloadUrl, String savePath, String packageName,
            int versionCode, String md5, String label, String iconUrl, String category, String tag,
            long startTime, long endTime, int progress, int speed, int errorCode,
            String errorMessage, int retryCount, String fileName, int status, String source,
            int flags, int network) {
        this.gameId = gameId;
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
        this.md5 = md5;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.label = label;
        this.iconUrl = iconUrl;
        this.category = category;
        this.tag = tag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.progress = progress;
        this.speed = speed;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.retryCount = retryCount;
        this.fileName = fileName;
        this.status = status;
        this.source = source;
        this.flags = flags;
        this.network = network;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reader must consume values in exactly this order because a Parcel holds no field names;
     * inserting a field means changing both sides at the same position. The flags parameter
     * shadows the field, so the record's own flags is written through this.flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameId);
        dest.writeInt(status);
        dest.writeString(downloadUrl);
        dest.writeString(savePath);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(md5);
        dest.writeString(label);
        dest.writeString(iconUrl);
        dest.writeString(category);
        dest.writeString(tag);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(progress);
        dest.writeInt(speed);
        dest.writeLong(totalBytes);
        dest.writeString(fileName);
        // paused travels as one byte, 1 for true and 0 for false, and the reader must read a byte
        // at this position.
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeString(extra);
        dest.writeInt(retryCount);
        dest.writeString(source);
        dest.writeInt(this.flags);
        dest.writeInt(this.network);
    }

}
