/*
 * Recreates NotifyCommand objects through NotifyCommand's package-private Parcel constructor,
 * which this class can reach only from the same package.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/* package */final class NotifyCommandCreator implements Parcelable.Creator<NotifyCommand> {

    @Override
    public NotifyCommand createFromParcel(Parcel src) {
        return readNotifyCommand(src);
    }

    @Override
    public NotifyCommand[] newArray(int size) {
        return newNotifyCommandArray(size);
    }

    public NotifyCommand readNotifyCommand(Parcel src) {
        return new NotifyCommand(src);
    }

    public NotifyCommand[] newNotifyCommandArray(int size) {
        return (new NotifyCommand[size]);
    }

}
