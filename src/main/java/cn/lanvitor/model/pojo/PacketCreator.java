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
     * Reads type, flags, name, path, md5, url, note and timestamp in that order. Packet's writer
     * must use the same order.
     */
    public Packet readPacket(Parcel src) {
        Packet pkg = new Packet();
        pkg.type = src.readInt();
        pkg.flags = src.readInt();
        pkg.name = src.readString();
        pkg.path = src.readString();
        pkg.md5 = src.readString();
        pkg.url = src.readString();
        pkg.note = src.readString();
        pkg.timestamp = src.readLong();
        return pkg;
    }

    public Packet[] newPacketArray(int size) {
        return (new Packet[size]);
    }
}
