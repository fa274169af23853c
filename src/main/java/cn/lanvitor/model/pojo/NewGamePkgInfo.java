package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The newer version of an installed game that the server offers. json keeps the server's game
 * object, from which the download is started.
 */
public class NewGamePkgInfo implements Parcelable {
    public static final Parcelable.Creator<NewGamePkgInfo> CREATOR = new NewGamePkgInfoCreator();

    public String name;
    public String versionName;
    public String description;
    public long fileSize;
    public int gameId;
    public JSONObject json;
    public long totalSize;

    public NewGamePkgInfo() {
    }

    public NewGamePkgInfo(String name, String versionName, String description, long fileSize, int gameId,
            JSONObject json, long totalSize) {
        this.name = name;
        this.versionName = versionName;
        this.description = description;
        this.fileSize = fileSize;
        this.gameId = gameId;
        this.json = json;
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as NewGamePkgInfoCreator reads; json goes as its text and totalSize last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(versionName);
        dest.writeString(description);
        dest.writeLong(fileSize);
        dest.writeInt(gameId);
        dest.writeString(json == null ? "{}" : json.toString());
        dest.writeLong(totalSize);
    }
}
