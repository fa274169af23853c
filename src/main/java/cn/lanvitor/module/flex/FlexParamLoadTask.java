/*
 * Worker task that restores the saved flex parameter list. It reads the JSON array stored under
 * pref_flex_client_param and hands it to the loader's applyParams. It does nothing if no list is
 * saved and only logs if the list fails to parse.
 */
package cn.lanvitor.module.flex;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONArray;
import org.json.JSONException;

class FlexParamLoadTask implements Runnable {

    final FlexParamLoader loader;

    FlexParamLoadTask(FlexParamLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        String jsonStr = application.getPrefs().getString("pref_flex_client_param", null);
        try {
            if (jsonStr != null) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                loader.applyParams(jsonArray);
            }
        } catch (JSONException e) {
            Logger.error("Flex#failed to setClientParam# exception:" + e);
        }
    }

}
