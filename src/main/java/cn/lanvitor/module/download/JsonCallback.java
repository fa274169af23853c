/*
 * Receives a JSON result through separate success and failure methods.
 */
package cn.lanvitor.module.download;

import org.json.JSONObject;

public interface JsonCallback {

    void onSuccess(JSONObject result);

    void onFailure(JSONObject result);
}
