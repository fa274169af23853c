package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/* package */final class AdStatDataCreator implements Parcelable.Creator<AdStatData> {

    @Override
    public AdStatData createFromParcel(Parcel src) {
        return readAdStatData(src);
    }

    @Override
    public AdStatData[] newArray(int size) {
        return newAdStatDataArray(size);
    }

    public AdStatData[] newAdStatDataArray(int size) {
        return (new AdStatData[size]);
    }

    /**
     * Read order must match AdStatData's own write order. source and eventName are not read here,
     * so they are not restored from the parcel.
     */
    public AdStatData readAdStatData(Parcel src) {
        AdStatData stat = new AdStatData();

        stat.adpId = src.readInt();
        stat.admId = src.readInt();
        stat.gameId = src.readInt();
        stat.adWord = src.readString();
        stat.summary = src.readString();
        stat.admType = src.readString();
        stat.imageUrl = src.readString();
        stat.url = src.readString();
        stat.modifyTime = src.readLong();

        return stat;
    }
}
