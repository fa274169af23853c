/*
 * Rebuilds a DownloadRecord from a Parcel for Android's Parcelable machinery. createFromParcel and
 * newArray forward to typed helpers that read the fields and allocate arrays. readFromParcel reads
 * twenty-five values in a fixed sequence. It must mirror exactly the order and types in which the
 * record is written, because reordering either side shifts every later value.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadRecordCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public DownloadRecord readFromParcel(Parcel source) {
        // The no-argument constructor runs first; fields not read below keep whatever it sets.
        DownloadRecord object = new DownloadRecord();

        object.gameId = source.readInt();
        object.status = source.readInt();
        object.downloadUrl = source.readString();
        object.savePath = source.readString();
        object.packageName = source.readString();
        object.versionCode = source.readInt();
        object.md5 = source.readString();
        object.label = source.readString();
        object.iconUrl = source.readString();
        object.category = source.readString();
        object.tag = source.readString();
        object.errorCode = source.readInt();
        object.errorMessage = source.readString();
        object.startTime = source.readLong();
        object.endTime = source.readLong();
        object.progress = source.readInt();
        object.speed = source.readInt();
        object.totalBytes = source.readLong();
        object.fileName = source.readString();
        // paused travels as one byte: only the value 1 reads back as true, and any other byte
        // gives false.
        object.paused = (source.readByte() == 1);
        object.extra = source.readString();
        object.retryCount = source.readInt();
        object.source = source.readString();
        object.flags = source.readInt();
        object.network = source.readInt();
        return object;
    }

    public DownloadRecord[] createArray(int size) {
        return new DownloadRecord[size];
    }
}
