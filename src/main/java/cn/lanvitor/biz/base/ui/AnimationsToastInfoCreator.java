/*
 * Rebuilds AnimationsToastInfo objects from a Parcel for Android's Parcelable mechanism; the
 * raw-typed Creator methods forward to the typed createInfo and createArray.
 */
package cn.lanvitor.biz.base.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class AnimationsToastInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createInfo(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }

    /**
     * Fields are read in a fixed order, two strings then three ints, and that order must match the
     * order they were written in, or values land in the wrong fields.
     */
    public AnimationsToastInfo createInfo(Parcel parcel) {
        AnimationsToastInfo info = new AnimationsToastInfo();
        info.title = parcel.readString();
        info.subtitle = parcel.readString();
        info.durationType = parcel.readInt();
        info.iconResId = parcel.readInt();
        info.layoutResId = parcel.readInt();
        return info;
    }

    public AnimationsToastInfo[] createArray(int i) {
        return new AnimationsToastInfo[i];
    }
}
