package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/* package */final class AnimationsToastInfoCreator implements
        Parcelable.Creator<AnimationsToastInfo> {

    @Override
    public AnimationsToastInfo createFromParcel(Parcel src) {
        return readAnimationsToastInfo(src);
    }

    @Override
    public AnimationsToastInfo[] newArray(int size) {
        return newAnimationsToastInfoArray(size);
    }

    public AnimationsToastInfo[] newAnimationsToastInfoArray(int size) {
        return (new AnimationsToastInfo[size]);
    }

    /**
     * Reads title, message, width, height and duration in that order. AnimationsToastInfo's writer
     * must match it field for field.
     */
    public AnimationsToastInfo readAnimationsToastInfo(Parcel src) {
        AnimationsToastInfo mai = new AnimationsToastInfo();
        mai.title = src.readString();
        mai.message = src.readString();
        mai.width = src.readInt();
        mai.height = src.readInt();
        mai.duration = src.readInt();
        return mai;
    }
}
