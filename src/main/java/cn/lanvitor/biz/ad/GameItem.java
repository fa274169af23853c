/*
 * Holds one list row's state: the download record plus the flags and texts that the adapters read
 * while binding and write back, such as followed and the cached infoText.
 */
package cn.lanvitor.biz.ad;

import android.os.Bundle;

import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.DownloadRecord;

import org.json.JSONObject;

public class GameItem {

	public int status;

	public DownloadRecord record;

	public boolean installed = false;

	public boolean needUpgrade = false;

	/**
	 * Starts at -1; getView in recent mode treats 2 like installed.
	 */
	public int followState = -1;

	public boolean followed = false;

	public int layoutType;

	public CharSequence recommendText;
	public String infoText;
	public String description;
	public String serverUrl;
	public int giftCount;
	public boolean hasBadge;
	public String subtitle;
	public int rank;

	public String downloadUrl;
	public int progress;
	public String extraInfo;
	/** Award state text and date of a rank entry (ViewUtil.buildRankText). */
	public String awardStatus;
	public String dateTime;

	public JSONObject statJson;
	public int position;

	public Bundle extras;

	/**
	 * Null until setAdStatData is called; the onClick paths check it before building ad
	 * statistics.
	 */
	private AdStatData adStatData;

	public GameItem(DownloadRecord record) {
		this.record = record;
	}

	public void setAdStatData(AdStatData adStatData) {
		this.adStatData = adStatData;
	}

	public AdStatData getAdStatData() {
		return adStatData;
	}
}
