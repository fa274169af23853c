/*
 * Test Application that, before the app's own onCreate runs, makes the shadow ActivityManager
 * report this pid as "cn.lanvitor:back", installs two packages in the shadow PackageManager and
 * stores a game-id mapping in the "NineGameClient" preferences.
 */
package cn.lanvitor.biz;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.lanvitor.app.NineGameClientApplication;

import java.util.Arrays;

/**
 * Test support: the app started as its ":back" process (where the foreground-app reporters run),
 * with two apps installed: GAME (uid GAME_UID), a game known by id 42, and "com.example.notes".
 */
public class BackProcessApp extends NineGameClientApplication {

    public static final String GAME = "com.example.game";
    public static final int GAME_UID = 10077;

    @Override
    public void onCreate() {
        // The main entry gets pid + 1, a pid that isn't ours, so only the ":back" entry matches
        // this process.
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo("cn.lanvitor", android.os.Process.myPid() + 1, null);
        ActivityManager.RunningAppProcessInfo back = new ActivityManager.RunningAppProcessInfo("cn.lanvitor:back", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(main, back));
        install(GAME, GAME_UID);
        install("com.example.notes", 10078);
        // Written with commit, which is synchronous, so the value is stored before super.onCreate
        // starts the app.
        getSharedPreferences("NineGameClient", MODE_PRIVATE).edit()
                .putString("pref_game_id_info", "{\"" + GAME + "\":{\"game_id\":42,\"game_name\":\"Game\"}}").commit();
        // Called last, so the process list, packages and preference are all in place before the
        // app's start runs.
        super.onCreate();
    }

    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(getPackageManager()).installPackage(info);
    }
}
