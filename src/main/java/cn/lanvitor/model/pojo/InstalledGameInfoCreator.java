/*
 * Recreates InstalledGameInfo from a Parcel. First comes a nested NewGamePkgInfo, read as a
 * Parcelable, then eleven plain fields in a fixed order that must match the writer.
 * createFromParcel and newArray forward to the typed helpers.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class InstalledGameInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public InstalledGameInfo readFromParcel(Parcel source) {
        InstalledGameInfo object = new InstalledGameInfo();
        // readParcelable uses this loader to resolve the nested object's class from the name
        // stored in the parcel.
        ClassLoader classLoader = InstalledGameInfo.class.getClassLoader();

        // The nested object must come first in the stream, because every later read depends on its
        // position.
        object.pkgInfo = (NewGamePkgInfo) source.readParcelable(classLoader);

        object.gameId = source.readInt();
        object.appName = source.readString();
        object.md5 = source.readString();
        object.packageName = source.readString();
        object.sourcePath = source.readString();
        object.publicSourcePath = source.readString();
        object.firstInstallTime = source.readLong();
        object.lastUpdateTime = source.readLong();
        object.versionCode = source.readInt();
        object.versionName = source.readString();
        object.flags = source.readInt();
        return object;
    }

    public InstalledGameInfo[] createArray(int size) {
        return new InstalledGameInfo[size];
    }

}
