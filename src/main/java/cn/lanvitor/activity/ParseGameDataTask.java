package cn.lanvitor.activity;

import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONObject;

class ParseGameDataTask implements Runnable {
	
	final MessageBoxActivity activity;
	final String json;
	
	ParseGameDataTask(MessageBoxActivity activity, String json) {
		this.activity = activity;
		this.json = json;
	}
	
	@Override
	public void run() {
		try {
			JSONObject root = null;
			
			// A null or "{}" payload skips parsing and shows the failure toast.
			if (null != this.json && !this.json.equals("{}")) {
				root = new JSONObject(this.json);
			}
			
			JSONObject gameInfoJson = null;
			if (null != root) {
				// Only the first column's first data fragment is used. A missing or empty array
				// throws and is caught below, where the failure toast is shown.
				JSONObject dataObject = root.getJSONArray("column_ary").getJSONObject(0)
						.getJSONArray("data_frag").getJSONObject(0);
				gameInfoJson = GameInfo.buildGameInfo(dataObject, true);
			}
			
			if(null != gameInfoJson) {
				DownloadHelper.startDownloadWithCallback(null, gameInfoJson, false, new ParseGameDataListener(this));
			} else {
				NineGameClientApplication.getInstance().showAnimationsToast("\"谷歌框架\"下载失败", null, 0, 0);
			}
		} catch (Exception e) {
			// Any parse or download-start error is logged and shows the failure toast.
			Logger.warn(e);
			NineGameClientApplication.getInstance().showAnimationsToast("\"谷歌框架\"下载失败", null, 0, 0);
		}
	}
}
