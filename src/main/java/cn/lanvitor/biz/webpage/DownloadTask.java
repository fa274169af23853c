/*
 * Collects every checked game in the recommend page's adapter into a list of JSON items. Each item
 * pairs the game's info with a stat object built from its ad data. The list goes to DownloadHelper
 * together with a DownloadResultListener. RecommendPage submits this Runnable to TaskExecutor when
 * download is tapped.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class DownloadTask implements Runnable {
	
	final RecommendPage page;
	
	DownloadTask(RecommendPage recommendPage) {
		this.page = recommendPage;
	}
	
	@Override
	public void run() {
		try {
			List<JSONObject> jsonArray = new ArrayList<JSONObject>();
			for (int i = 0; i < page.gameAdapter.getCount(); i++) {
				GameInfo appInfo = (GameInfo) page.gameAdapter.getItem(i);
				AdStatData adStat = page.gameAdapter.getAdStat(i);
				// Determine whether the current item is checked
				if ((Boolean) page.gameAdapter.getCheckedStates().get(i)) {
					JSONObject item = new JSONObject();
					JsonUtils.put(item, "gameInfo", (Object) appInfo.getGameInfo().getJson());
					// A gameId of 0 is sent as an empty string rather than "0"; gameId 42, for
					// example, is sent as "42".
					JSONObject stat = StatReporter.buildStatJson((String) null, "yjaz",
							adStat.gameId == 0 ? "" : String.valueOf(adStat.gameId), (String) null,
							String.valueOf(adStat.admId), String.valueOf(adStat.adpId));
					JsonUtils.put(item, "statInfo", (Object) stat);
					jsonArray.add(item);
				}
			}
			// With nothing checked, no download starts and no listener is created.
			if (jsonArray.size() > 0) {
				DownloadHelper.startDownloadList(jsonArray, new DownloadResultListener(this));
			}
		} catch (Exception e) {
			Logger.error("IndexPage#cannot start download apps in recommend page# exception:" + e);
		}
	}
	
}
