/*
 * Rebuilds NewGamePkgInfo objects from a Parcel for Android's Parcelable machinery.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lanvitor.module.debug.Logger;

/* package */final class NewGamePkgInfoCreator implements Parcelable.Creator<NewGamePkgInfo> {

    @Override
    public NewGamePkgInfo createFromParcel(Parcel src) {
        return readNewGamePkgInfo(src);
    }

    @Override
    public NewGamePkgInfo[] newArray(int size) {
        return newPkgInfoArray(size);
    }

    public NewGamePkgInfo[] newPkgInfoArray(int size) {
        return (new NewGamePkgInfo[size]);
    }

    /**
     * Field order has to match NewGamePkgInfo's parcel writer, including the json string between
     * gameId and totalSize.
     */
    public NewGamePkgInfo readNewGamePkgInfo(Parcel src) {
        NewGamePkgInfo gpi = new NewGamePkgInfo();
        gpi.name = src.readString();
        gpi.versionName = src.readString();
        gpi.description = src.readString();
        gpi.fileSize = src.readLong();
        gpi.gameId = src.readInt();
        // json arrives as a JSON string. If it fails to parse, json keeps its default and the
        // fields above are still returned.
        try {
            gpi.json = new JSONObject(src.readString());
        } catch (JSONException e) {
            Logger.warn(e);
        }
        // Read after the json string whatever the parse outcome, since that string has already
        // been consumed and totalSize comes next.
        gpi.totalSize = src.readLong();
        return gpi;
    }
}
