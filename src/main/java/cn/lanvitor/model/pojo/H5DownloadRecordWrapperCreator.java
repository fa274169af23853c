/*
 * Rebuilds an H5DownloadRecordWrapper from a Parcel. createFromParcel and newArray forward to
 * typed helpers. readFromParcel reads the same twenty-five fields, in the same order and with the
 * same types, as DownloadRecordCreator. The sequence must match the writer exactly, since moving
 * or retyping one read shifts every value after it.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class H5DownloadRecordWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public H5DownloadRecordWrapper readFromParcel(Parcel source) {
        // Starts from the no-argument constructor; every field afterwards comes straight from the
        // parcel.
        H5DownloadRecordWrapper object = new H5DownloadRecordWrapper();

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
        // One byte encodes paused: 1 means true, and every other value means false.
        object.paused = (source.readByte() == 1);
        object.extra = source.readString();
        object.retryCount = source.readInt();
        object.source = source.readString();
        object.flags = source.readInt();
        object.network = source.readInt();

        return object;
    }

    public H5DownloadRecordWrapper[] createArray(int size) {
        return new H5DownloadRecordWrapper[size];
    }

}
