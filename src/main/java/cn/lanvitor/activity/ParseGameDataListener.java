/*
 * Download-start callback for ParseGameDataTask. On success it records the same download stat as
 * the message box download button; on failure it does nothing.
 */
package cn.lanvitor.activity;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.module.download.JsonCallback;

import org.json.JSONObject;

class ParseGameDataListener implements JsonCallback {
	
	final ParseGameDataTask parent;
	
	ParseGameDataListener(ParseGameDataTask parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(JSONObject result) {
		StatisticsManager.getInstance().addStat("btn_down`ggkjdhk`504484`");
	}

	@Override
	public void onFailure(JSONObject result) {
		
	}
}
