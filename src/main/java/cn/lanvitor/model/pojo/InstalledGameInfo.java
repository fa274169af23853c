/*
 * Captures an installed package's name, paths, install times, version and application flags from
 * PackageInfo, optionally with an MD5 of its APK, and can be parcelled for other components. The
 * PackageInfo constructor runs loadFrom before computeMd5, which depends on the sourcePath that
 * loadFrom sets. Instances sort with the most recently updated package first. Label and icon
 * lookups query the PackageManager again by packageName.
 */
package cn.lanvitor.model.pojo;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.File;

@SuppressLint("NewApi")
public class InstalledGameInfo implements Parcelable, Comparable {
    /**
     * Marks a game id that has not been assigned yet.
     */
    private static final int INVALID = -1;

    public static final Parcelable.Creator<InstalledGameInfo> CREATOR = new InstalledGameInfoCreator();

    public NewGamePkgInfo pkgInfo;
    public String appName;
    public String md5;
    public String packageName;
    public String sourcePath;
    public String publicSourcePath;
    public long firstInstallTime;
    public long lastUpdateTime;
    public int versionCode;
    public String versionName;
    /** Install channel, when known; not carried across processes. */
    public String channel;

    /**
     * The application flags, which represents the ApplicationInfo.flags value.
     */
    public int flags;

    /**
     * Starts at -1 until a caller assigns the game id.
     */
    public int gameId = INVALID;

    public InstalledGameInfo() {
    }

    public InstalledGameInfo(PackageInfo pkgInfo, boolean calcMd5) {
        loadFrom(pkgInfo);
        if (calcMd5) {
            computeMd5();
        }
    }

    /**
     * Does nothing while sourcePath is null or empty, so it has to follow loadFrom; otherwise it
     * hashes the APK file through AppUtils.getFileMd5.
     */
    public void computeMd5() {
        if (!TextUtils.isEmpty(sourcePath)) {
            md5 = AppUtils.getFileMd5(new File(sourcePath));
        }
    }

    /**
     * A null info leaves every field untouched; a non-null one must carry applicationInfo. The
     * label is loaded with this application's own PackageManager.
     */
    public void loadFrom(PackageInfo info) {
        if (info != null) {
            appName = info.applicationInfo.loadLabel(
                    NineGameClientApplication.getInstance().getPackageManager()).toString();
            packageName = info.packageName;
            sourcePath = info.applicationInfo.sourceDir;
            publicSourcePath = info.applicationInfo.publicSourceDir;
            // Before Gingerbread, PackageInfo has no install times, so the APK file's modification
            // time stands in for both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                firstInstallTime = info.firstInstallTime;
                lastUpdateTime = info.lastUpdateTime;
            } else {
                // lastModified since epoch, in milliseconds,
                // or 0L if the file does not exist.
                firstInstallTime = new File(sourcePath).lastModified();
                lastUpdateTime = firstInstallTime;
            }
            versionCode = info.versionCode;
            versionName = info.versionName;
            flags = info.applicationInfo.flags;
        }
    }

    /**
     * Orders by lastUpdateTime descending: 200 against 100 returns -1, so the newer entry sorts
     * first, and equal times return 0.
     */
    public int compareInstallTime(InstalledGameInfo another) {
        if (this.lastUpdateTime == another.lastUpdateTime) {
            return 0;
        }
        return this.lastUpdateTime > another.lastUpdateTime ? -1 : 1;
    }

    /**
     * Falls back to defaultLabel when the package is not installed or has no label, logging the
     * lookup failure.
     */
    public String getAppLabel(PackageManager pm, String defaultLabel) {
        try {
            CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            if (label != null) {
                defaultLabel = label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        return defaultLabel;
    }

    /**
     * Returns null if the package cannot be found.
     */
    public Drawable getAppIcon(PackageManager pm) {
        Drawable icon = null;
        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        return icon;
    }

    /**
     * Throws ClassCastException when given anything other than an InstalledGameInfo.
     */
    @Override
    public int compareTo(Object o) {
        return compareInstallTime((InstalledGameInfo) o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * channel is not written. pkgInfo goes first as a nested parcelable, then the fields follow in
     * an order the creator must mirror. The flags parameter shadows the field, hence this.flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pkgInfo, flags);
        dest.writeInt(gameId);
        dest.writeString(appName);
        dest.writeString(md5);
        dest.writeString(packageName);
        dest.writeString(sourcePath);
        dest.writeString(publicSourcePath);
        dest.writeLong(firstInstallTime);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(this.flags);
    }

}
