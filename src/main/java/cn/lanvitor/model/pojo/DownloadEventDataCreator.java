package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadEventDataCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public DownloadEventData readFromParcel(Parcel source) {
        DownloadEventData object = new DownloadEventData();
        // This class loader lets readParcelable find the DownloadRecord type.
        ClassLoader classLoader = DownloadEventData.class.getClassLoader();

        // Fields are read in the same order they were written: record, downloadedBytes,
        // totalBytes, speed. Changing one side alone shifts every later value.
        object.record = (DownloadRecord) source.readParcelable(classLoader);
        object.downloadedBytes = source.readLong();
        object.totalBytes = source.readLong();
        object.speed = source.readInt();

        return object;
    }

    public DownloadEventData[] createArray(int size) {
        return new DownloadEventData[size];
    }

}
