/*
 * Raw Comparator that orders PackageInfo objects by packageName using String.compareTo, which is
 * case-sensitive and compares UTF-16 code units.
 */
package cn.lanvitor.biz.util;

import android.content.pm.PackageInfo;

import java.util.Comparator;

final class PackageNameComparator implements Comparator {
    PackageNameComparator() {
        super();
    }

    @Override
    public int compare(Object first, Object second) {
        // Both arguments are cast, so anything that is not a PackageInfo throws
        // ClassCastException.
        return this.comparePackageNames(((PackageInfo)first), ((PackageInfo)second));
    }

    public int comparePackageNames(PackageInfo first, PackageInfo second) {
        return first.packageName.compareTo(second.packageName);
    }
}
