/*
 * Rebuilds AdTextPicData instances from a Parcel, acting as the CREATOR of AdTextPicData.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/* package */final class AdTextPicDataCreator implements Parcelable.Creator<AdTextPicData> {

    @Override
    public AdTextPicData createFromParcel(Parcel src) {
        return readAdTextPicData(src);
    }

    @Override
    public AdTextPicData[] newArray(int size) {
        return newAdTextPicDataArray(size);
    }

    public AdTextPicData[] newAdTextPicDataArray(int size) {
        return (new AdTextPicData[size]);
    }

    /**
     * Reads in exactly the order AdTextPicData.writeToParcel writes, starting with the nested stat
     * parcelable, which replaces the AdStatData the constructor created.
     */
    public AdTextPicData readAdTextPicData(Parcel src) {
        AdTextPicData data = new AdTextPicData();

        data.stat = (AdStatData) src.readParcelable(AdStatData.class.getClassLoader());
        data.extra = src.readString();
        data.statCount = src.readInt();
        data.commentTotal = src.readInt();
        data.modifyTime = src.readLong();
        data.currTime = src.readLong();
        data.url = src.readString();
        data.imageUrl = src.readString();

        return data;
    }
}
