/*
 * Checks a template update response. When its upgrade flag is true, it downloads the url into a
 * temp file, and TemplateDownloadListener handles the final rename or deletion. The check time is
 * saved only when parsing and reading the flag succeed.
 */
package cn.lanvitor.app;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.module.debug.Logger;

import java.io.File;

import org.json.JSONObject;

class TemplateUpdateTask implements Runnable
{
    final NineGameClientApplication app;
    final String json;
    
    TemplateUpdateTask(final NineGameClientApplication app, final String json) {
        this.app = app;
        this.json = json;
    }
    
    @Override
    public void run() {
        Object jsonObject = null;
        try {
            if (this.json != null && !this.json.equals("{}")) {
                jsonObject = new JSONObject(this.json);
            }
            Logger.debug("Download Html Template: %s", String.valueOf(jsonObject));
            if (jsonObject != null) {
                if (((JSONObject)jsonObject).getBoolean("upgrade")) {
                    final TemplateDownloadListener templateDownloadListener = new TemplateDownloadListener(this, new File(NineGameClientApplication.instance.getFilesDir().getAbsolutePath() + "/.latest_template.zip.tmp"));
                    // openFileOutput with mode 0 (private) writes into getFilesDir, the same path
                    // the listener's File points to, so the listener's rename and delete act on
                    // the downloaded file.
                    HttpApi.download(((JSONObject)jsonObject).getString("url"), NineGameClientApplication.instance.openFileOutput(".latest_template.zip.tmp", 0), 3, templateDownloadListener);
                }
                this.app.getPrefs().edit().putLong("pref_template_update_last_check_time", System.currentTimeMillis()).commit();
            }
        }
        catch (Exception ex) {
            Logger.warn(ex);
        }
    }
}
