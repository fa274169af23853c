/*
 * Receives the JSON result of a batch download started by DownloadTask and, on success, records a
 * statistics event carrying the gameId read from the result's base object; failures record
 * nothing.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadResultListener implements JsonCallback {
	
	final DownloadTask task;
	
	DownloadResultListener(DownloadTask downloadTask) {
		this.task = downloadTask;
	}
	
	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			// A missing base object or gameId throws JSONException, which is logged, and no stat
			// is sent.
			JSONObject dataObject = jsonObject.getJSONObject("base");
			int gameId = dataObject.getInt("gameId");
			StringBuilder extraBuilder = new StringBuilder();
    		extraBuilder.append("btn_down`yjanck`").append(gameId).append("`");
    		StatisticsManager.getInstance().addStat(extraBuilder.toString());
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onFailure(JSONObject jsonObject) {
	}

}
