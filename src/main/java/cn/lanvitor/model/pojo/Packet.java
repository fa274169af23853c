/*
 * Describes a data packet and passes it between components as a Parcelable. writeToParcel writes
 * the eight fields in constructor order, and PacketCreator has to read them in that same order,
 * because a Parcel keeps no field names.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game's data packet: the zip that goes with an apk and is extracted into fileDir.
 */
public class Packet implements Parcelable {
    public static final Parcelable.Creator<Packet> CREATOR = new PacketCreator();

    public int id;
    public int gameId;
    public String packageName;
    public String gameName;
    public String fileName;
    public String fileDir;
    public String iconUrl;
    /**
     * Declared as a long and written with writeLong, so the reader must use readLong for it.
     */
    public long size;

    public Packet() {
    }

    public Packet(int id, int gameId, String packageName, String gameName, String fileName, String fileDir,
            String iconUrl, long size) {
        this.id = id;
        this.gameId = gameId;
        this.packageName = packageName;
        this.gameName = gameName;
        this.fileName = fileName;
        this.fileDir = fileDir;
        this.iconUrl = iconUrl;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as PacketCreator reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ints come first, then the five strings, then the long.
        dest.writeInt(id);
        dest.writeInt(gameId);
        dest.writeString(packageName);
        dest.writeString(gameName);
        dest.writeString(fileName);
        dest.writeString(fileDir);
        dest.writeString(iconUrl);
        dest.writeLong(size);
    }
}
