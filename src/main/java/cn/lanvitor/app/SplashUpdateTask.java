/*
 * Refreshes the cached splash images from a JSON config. When the image URL, background URL or
 * expire time differs from the stored preferences, it downloads both images to temp files, renames
 * them into place and records their paths and times. The check time is saved whenever the JSON
 * parses, and the temp files are removed when any step fails.
 */
package cn.lanvitor.app;

import android.content.SharedPreferences;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

class SplashUpdateTask implements Runnable
{
    final NineGameClientApplication app;
    final String json;
    
    SplashUpdateTask(final NineGameClientApplication app, final String json) {
        this.app = app;
        this.json = json;
    }
    
    @Override
    public void run() {
        Object jsonObject = null;
        // A null or "{}" config means no update, and even the check time is left untouched.
        if (this.json != null && !this.json.equals("{}")) {
            try {
                jsonObject = new JSONObject(this.json);
            }
            catch (Exception ex) {
                Logger.error(ex);
                jsonObject = null;
            }
        }
        if (jsonObject != null) {
            boolean b = false;
            File dir = null;
            File dir2 = null;
            // The check time is written before the fields are read, so it is recorded even if a
            // key is missing and getString throws.
            this.app.getPrefs().edit().putLong("pref_splahs_update_last_check_time", System.currentTimeMillis()).commit();
            try {
                String s = ((JSONObject)jsonObject).getString("img_url");
                String s2 = ((JSONObject)jsonObject).getString("background_url");
                long long1 = ((JSONObject)jsonObject).getLong("expire_time");
                // Download only when the splash config differs from the stored one
                if (!s.equals(this.app.getPrefs().getString("pref_splash_img_url", null)) || !s2.equals(this.app.getPrefs().getString("pref_splash_img_bg_url", null)) || long1 != this.app.getPrefs().getLong("pref_splash_img_expire_time", 0L)) {
                    dir = new File(NineGameClientApplication.instance.getFilesDir(), "splash.tmp");
                    dir2 = new File(NineGameClientApplication.instance.getFilesDir(), "splash_bg.tmp");
                    // The background image goes first; if it fails, short-circuiting skips the
                    // main image download.
                    b = HttpApi.download(s2, new FileOutputStream(dir2), 3, null);
                    b = b && HttpApi.download(s, new FileOutputStream(dir), 3, null);
                    final File file = new File(NineGameClientApplication.instance.getFilesDir(), "splash");
                    final File file2 = new File(NineGameClientApplication.instance.getFilesDir(), "splash_bg");
                    // The renames run only after both downloads succeed, background first; a
                    // failed rename leaves b false, so the finally block deletes the temp files.
                    b = b && dir2.renameTo(file2) && dir.renameTo(file);
                    if (b) {
                        final SharedPreferences.Editor edit = this.app.getPrefs().edit();
                        // start_time is read only here, so a missing key throws after the files
                        // are renamed, and no paths are stored.
                        edit.putLong("pref_splash_img_start_time", ((JSONObject)jsonObject).getLong("start_time"));
                        edit.putLong("pref_splash_img_expire_time", long1);
                        edit.putString("pref_splash_img_url", s);
                        edit.putString("pref_splash_img_path", file.getAbsolutePath());
                        edit.putString("pref_splash_img_bg_url", s2);
                        edit.putString("pref_splash_img_bg_path", file2.getAbsolutePath());
                        edit.commit();
                    }
                }
            }
            catch (Exception ex2) {
                Logger.warn(ex2);
            }
            finally {
                // Remove incomplete downloads
                if (!b) {
                    // An exception thrown before b becomes true lands here with b false, so
                    // partial downloads are removed as well.
                    if (dir != null) {
                        dir.delete();
                    }
                    if (dir2 != null) {
                        dir2.delete();
                    }
                }
            }
        }
    }
}
