/*
 * Builds a snapshot of installed packages for reporting. collectInstalledApps sorts the installed
 * packages by name and concatenates every name except this app's into one string. It then builds a
 * JSON object keyed by package name, leaving out system packages and names under com.google,
 * com.android and com.miui. Each entry holds the label, version code, a game id from the
 * pref_game_id_info preference (0 when absent) and a channel. The version helpers return this
 * app's versionCode or versionName, or null when the lookup fails.
 */
package cn.lanvitor.biz.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InstalledAppsCollector {
    /**
     * Built on the first getSystemPackages call and shared afterwards.
     */
    private static ArrayList<String> systemPackages;

    public static ArrayList<String> getSystemPackages() {
        if (systemPackages == null) {
            // Every call returns this same mutable list, so a change made by one caller is seen by
            // all.
            systemPackages = new ArrayList<String>(Arrays.asList("android",
                    "com.android.mms", "com.android.phone"));
        }
        
        return systemPackages;
    }
    
    /**
     * @return 第一个元素是已安装的非系统应用信息JSON，带有渠道号信息。第二个元素是除本应用外
     * 所有已安装包名直接拼接成的字符串。
     */
    public static String[] collectInstalledApps() {
        JSONObject gameinfoJson = new JSONObject();
        String[] result;

        try {
            NineGameClientApplication app = NineGameClientApplication.getInstance();

            // 包名到game_id的映射
            JSONObject gameIdInfo = new JSONObject(app.getPrefs().getString("pref_game_id_info", "{}"));
            PackageManager pm = app.getPackageManager();

            List<PackageInfo> packages = pm.getInstalledPackages(0);
            // Sorting orders both outputs by package name, so "a.b" comes before "a.c".
            Collections.sort(packages, new PackageNameComparator());
            StringBuilder appList = new StringBuilder();
            String ownPackage = app.getPackageName();
            PackageInfo ownPackageInfo = null;
            
            for(PackageInfo packageInfo: packages) {
                if (ownPackage.equals(packageInfo.packageName)) {
                    ownPackageInfo = packageInfo;
                    continue;
                }
                
                // Names are appended with no separator, e.g. "com.a" then "com.b" gives
                // "com.acom.b".
                appList.append(packageInfo.packageName);
            }
            if (ownPackageInfo != null) {
                // Dropping this app's entry keeps it out of the JSON loop below.
                packages.remove(ownPackageInfo);
            }
            
            // 获取渠道号信息
            Map installedMap;
            InstalledPkgManager relyManager = NineGameClientApplication.getInstance().getRequestCenter();
            if (relyManager != null) {
                installedMap = relyManager.getInstalledMap();
            }
            else {
                installedMap = null;
            }
            
            PackageManager packageManager = app.getPackageManager();
            for (PackageInfo packageInfo : packages) {
            	// Skips any package whose application flags include FLAG_SYSTEM.
            	if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == android.content.pm.ApplicationInfo.FLAG_SYSTEM) {
                    continue;
                }
                
                // Prefix filter on top of the system flag; a package under these prefixes is
                // skipped even when it is not flagged as system.
                if (packageInfo.packageName.startsWith("com.google") || packageInfo.packageName.startsWith("com.android") || packageInfo.packageName.startsWith("com.miui")) {
                    continue;
                }
                
                JSONObject appInfo = new JSONObject();
                appInfo.put("pkgName", packageInfo.packageName);
                appInfo.put("versionCode", packageInfo.versionCode);
                appInfo.put("appName", packageInfo.applicationInfo.loadLabel(packageManager).toString());
                // 渠道号优先从已安装记录中取
                String channel = null;
                if (installedMap != null) {
                    InstalledGameInfo gameInfo = (InstalledGameInfo)installedMap.get(packageInfo.packageName);
                    if (gameInfo != null) {
                        channel = gameInfo.channel;
                    }
                }
                
                // 针对网游
                if (gameIdInfo.has(packageInfo.packageName)) {
                    // getJSONObject and getInt throw if the entry is not an object or lacks
                    // game_id, which aborts the whole collection into the catch.
                    int gameId = gameIdInfo.getJSONObject(packageInfo.packageName).getInt("game_id");
                    appInfo.put("gameId", gameId);
                    if (channel == null) {
                        File apkFile = new File(packageInfo.applicationInfo.sourceDir);
                        // If this returns null, the later put of "ch" leaves the key out, because
                        // org.json put with a null value removes the name.
                        channel = AppUtils.readChannelFromPackage(apkFile);
                    }
                }
                else {
                    if (channel == null) {
                        channel = "";
                    }
                    appInfo.put("gameId", 0);
                }
                
                appInfo.put("ch", channel);
                gameinfoJson.put(packageInfo.packageName, appInfo);
            }

            result = new String[]{gameinfoJson.toString(), appList.toString()};
        }
        catch(Exception e) {
            // On any exception, the first element holds the entries added so far and the second is
            // null, so callers must handle a null package list.
            Logger.error(e);
            result = new String[]{gameinfoJson.toString(), null};
        }
        return result;
    }

    public static String getVersionCode(Context context) {
        String result;
        try {
            PackageInfo info =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = String.valueOf(info.versionCode);
        }
        catch(Exception e) {
            Logger.error(e);
            result = null;
        }

        return result;
    }

    public static String getVersionName(Context context) {
        String result;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(Exception e) {
            Logger.error(e);
            result = null;
        }

        return result;
    }
}
