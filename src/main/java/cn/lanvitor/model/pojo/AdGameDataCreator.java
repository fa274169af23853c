/*
 * Rebuilds an AdGameData from a Parcel for Android's Parcelable machinery; createFromParcel
 * delegates to readAdGameData and newArray to newAdGameDataArray.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.lanvitor.lib.json.JsonUtils;

/* package */final class AdGameDataCreator implements Parcelable.Creator<AdGameData> {

    @Override
    public AdGameData createFromParcel(Parcel src) {
        return readAdGameData(src);
    }

    @Override
    public AdGameData[] newArray(int size) {
        return newAdGameDataArray(size);
    }

    public AdGameData[] newAdGameDataArray(int size) {
        return (new AdGameData[size]);
    }

    /**
     * Reads fields in a fixed order that has to mirror AdGameData's parcel writer exactly, since a
     * Parcel carries no field names and one misplaced read shifts every later value. gameInfo
     * travels as a JSON string that JsonUtils.parseJSONObject turns back into an object. statData
     * is a nested parcelable read with AdStatData's class loader.
     */
    public AdGameData readAdGameData(Parcel src) {
        AdGameData data = new AdGameData();
        data.adpId = src.readString();
        data.gifting = src.readInt();
        data.serverUrl = src.readString();
        data.instruction = src.readString();
        data.operationStatus = src.readString();
        data.description = src.readString();
        data.gameName = src.readString();
        data.shortName = src.readString();
        data.category = src.readString();
        data.simpleFlag = src.readInt();
        data.logoUrl = src.readString();
        data.downloadUrl = src.readString();
        data.fileSize = src.readLong();
        data.packageName = src.readString();
        data.versionName = src.readString();
        data.orgVersionCode = src.readInt();
        data.pkgId = src.readInt();
        data.gameId = src.readInt();
        data.oldGameId = src.readInt();
        data.channelId = src.readString();
        data.downType = src.readInt();
        data.gameInfo = JsonUtils.parseJSONObject(src.readString());
        data.statData = (AdStatData) src.readParcelable(AdStatData.class.getClassLoader());
        return data;
    }
}
