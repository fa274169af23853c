/*
 * Runnable that reads a text file under the application's html directory and returns its content
 * to the page through the callback. The requested path is joined to the html directory and checked
 * with isUnderDir before reading. A path outside that directory, a null read result or a missing
 * JSON field reports failure with empty content.
 */
package cn.lanvitor.api.bridge;

import android.webkit.WebView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.json.FileUtil;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ReadFileTask implements Runnable {

    final JSONObject json;
    final WebView view;

    ReadFileTask(JSONObject json, WebView view) {
        this.json = json;
        this.view = view;
    }

    @Override
    public void run() {
        String callbackId = null;
        boolean success = true;
        String errorMsg = "";
        String content = "";
        try {
            callbackId = this.json.getString("callbackId");
            String rootFold = NineGameClientApplication.getInstance().getHtmlDir();
            String filePath = rootFold + this.json.getString("path");
            String encoding = this.json.getString("encoding");
            content = isUnderDir(rootFold, filePath) ? FileUtil.readFileText(filePath, encoding) : null;
            if (content != null) {
                // Each match of the bridge's singleQuotePattern is replaced with a backslash
                // followed by a quote.
                content = NineGameClientJSBridge.singleQuotePattern.matcher(content).replaceAll("\\'");
            } else {
                content = "";
                success = false;
            }
        } catch (JSONException e) {
            Logger.logError(e);
            errorMsg = e.getMessage();
            success = false;
        }
        NineGameClientJSBridge.callbackJS((BrowserTab) view, callbackId, success, errorMsg, content);
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first, and a null or empty
     * dir means the current directory. The added separator stops a sibling such as html2 from
     * matching the base html. Any IOException returns false.
     */
    private static boolean isUnderDir(String dir, String path) {
        try {
            String base = new File(dir == null || dir.length() == 0 ? "." : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        }
    }

}
