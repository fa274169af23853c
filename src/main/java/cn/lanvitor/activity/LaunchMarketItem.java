/*
 * Mutable record of one package for LaunchMarketActivity. downloadId and versionCode start at -1
 * rather than 0, and the other fields stay null or false until set.
 */
package cn.lanvitor.activity;

class LaunchMarketItem {
    final LaunchMarketActivity activity;
    String downloadUrl;
    int downloadId;
    String iconUrl;
    boolean installed;
    String packageName;
    int versionCode;

    public LaunchMarketItem(LaunchMarketActivity activity, String packageName) {
        this.activity = activity;
        this.downloadId = -1;
        this.versionCode = -1;
        this.packageName = packageName;
    }
}
