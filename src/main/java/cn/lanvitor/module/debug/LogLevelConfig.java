/*
 * Keeps two log-level bit masks, one for printing and one for upload, read from flex parameters
 * and tested by the static checks. The singleton is built on the first check, registers for
 * flex-parameter change events, then reads both masks. Later change events re-read them only when
 * a changed key names one of the masks. Each read may also switch on WebView debugging.
 */
package cn.lanvitor.module.debug;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

class LogLevelConfig implements MessageListener {

    /**
     * Bit mask of levels to print; at 0 no level prints until a flex value arrives.
     */
    private int printLevel = 0;
    /**
     * Bit mask of levels to upload; applyLevels always clears the bit with value 2.
     */
    private int uploadLevel = 48;

    private static LogLevelConfig instance;

    LogLevelConfig() {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        application.getEventBus().register(EventType.FLEX_PARAM_CHANGES, this);
    }

    private synchronized static LogLevelConfig getInstance() {
        if (instance == null) {
            instance = new LogLevelConfig();
            instance.applyLevels();
        }
        return instance;
    }

    private void applyLevels() {
        printLevel = FlexParams.getInt("native_log_level_print", printLevel);
        // The current mask is passed as the default, so a missing key keeps the old value; & ~2
        // drops bit 2, e.g. 255 becomes 253 while 48 stays 48.
        uploadLevel = FlexParams.getInt("native_log_level_upload", uploadLevel) & ~2;
        enableWebDebugIfNeeded();
    }

    private void enableWebDebugIfNeeded() {
        // Qualifies only for a print mask of exactly 255, in the main process, on API 19 or later,
        // in a debuggable build.
        if (printLevel == 255
                && NineGameClientApplication.getInstance().isInMainProcess()
                && Build.VERSION.SDK_INT >= 19) {
            boolean debug = ((NineGameClientApplication.getInstance().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            if (debug) {
                TaskExecutor.runOnUiThread(new WebDebugEnabler(this));
            }
        }
    }

    static boolean isPrintEnabled(int level) {
        return (getInstance().printLevel & level) > 0;
    }

    static boolean isUploadEnabled(int level) {
        return (getInstance().uploadLevel & level) > 0;
    }

    static boolean shouldLog(int level) {
        // Any of bits 4, 8, 16 or 32 (0x3c) passes on its own; otherwise the upload mask decides,
        // e.g. level 1 with the default mask 48 gives false.
        return ((level & 0x3c) > 0) || isUploadEnabled(level);
    }

    static boolean isAllPrintEnabled() {
        return getInstance().printLevel == 255;
    }

    @Override
    public void handleMessage(Message2 message) {
        switch (message.what) {
            case FLEX_PARAM_CHANGES: {
                String content = String.valueOf(message.obj);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Other flex changes are ignored, so unrelated updates don't re-read the
                    // masks.
                    boolean matched = jsonObject.has("native_log_level_print")
                            || jsonObject.has("native_log_level_upload");
                    if (matched) {
                        applyLevels();
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                break;
            }
        }
    }

}
