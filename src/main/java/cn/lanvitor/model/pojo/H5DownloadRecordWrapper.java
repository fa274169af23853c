package cn.lanvitor.model.pojo;

import android.os.Parcelable;

/**
 * A DownloadRecord handed to and from the web pages. It carries the same fields, in the same
 * parcel order.
 */
public class H5DownloadRecordWrapper extends DownloadRecord {
    public static final Parcelable.Creator CREATOR = new H5DownloadRecordWrapperCreator();
}
