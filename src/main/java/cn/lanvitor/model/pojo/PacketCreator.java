package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/* package */final class PacketCreator implements Parcelable.Creator<Packet> {

    @Override
    public Packet createFromParcel(Parcel src) {
        return readPacket(src);
    }

    @Override
    public Packet[] newArray(int size) {
        return newPacketArray(size);
    }

    /**
     * Reads id, gameId, packageName, gameName, fileName, fileDir, iconUrl and size in that order.
     * Packet's writer must use the same order.
     */
    public Packet readPacket(Parcel src) {
        Packet pkg = new Packet();
        pkg.id = src.readInt();
        pkg.gameId = src.readInt();
        pkg.packageName = src.readString();
        pkg.gameName = src.readString();
        pkg.fileName = src.readString();
        pkg.fileDir = src.readString();
        pkg.iconUrl = src.readString();
        pkg.size = src.readLong();
        return pkg;
    }

    public Packet[] newPacketArray(int size) {
        return (new Packet[size]);
    }
}
