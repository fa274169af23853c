/*
 * Carries one download's progress across processes as a Parcelable. writeToParcel writes the
 * record, the downloaded and total byte counts and the speed, and DownloadEventDataCreator must
 * read them back in exactly that order.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one download, sent from the download process to the pages.
 */
public class DownloadEventData implements Parcelable {
    public static final Parcelable.Creator CREATOR = new DownloadEventDataCreator();

    public DownloadRecord record;
    public long downloadedBytes;
    public long totalBytes;
    public int speed;

    public DownloadEventData() {
    }

    public DownloadEventData(DownloadRecord record, long downloadedBytes, long totalBytes, int speed) {
        this.record = record;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.speed = speed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as DownloadEventDataCreator reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The record goes first together with its class name, so the reading side needs a class
        // loader that can find the record's class.
        dest.writeParcelable(record, flags);
        dest.writeLong(downloadedBytes);
        dest.writeLong(totalBytes);
        dest.writeInt(speed);
    }
}
