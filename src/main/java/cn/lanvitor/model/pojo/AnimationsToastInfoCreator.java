/*
 * Acts as the Parcelable.Creator for AnimationsToastInfo, rebuilding a toast description made of
 * two strings and three ints from a Parcel.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.lanvitor.biz.base.ui.AnimationsToastInfo;

/* package */final class AnimationsToastInfoCreator implements
        Parcelable.Creator<AnimationsToastInfo> {

    @Override
    public AnimationsToastInfo createFromParcel(Parcel src) {
        return readAnimationsToastInfo(src);
    }

    /**
     * Called by the Parcel framework when reading arrays; returns an array of nulls to be filled.
     */
    @Override
    public AnimationsToastInfo[] newArray(int size) {
        return newAnimationsToastInfoArray(size);
    }

    public AnimationsToastInfo[] newAnimationsToastInfoArray(int size) {
        return (new AnimationsToastInfo[size]);
    }

    /**
     * Reads title, subtitle, durationType, iconResId and layoutResId in that order.
     * AnimationsToastInfo's writer must match it field for field.
     */
    public AnimationsToastInfo readAnimationsToastInfo(Parcel src) {
        // Fields start from the no-argument constructor's defaults and are then overwritten one by
        // one.
        AnimationsToastInfo mai = new AnimationsToastInfo();
        mai.title = src.readString();
        mai.subtitle = src.readString();
        mai.durationType = src.readInt();
        mai.iconResId = src.readInt();
        mai.layoutResId = src.readInt();
        return mai;
    }
}
