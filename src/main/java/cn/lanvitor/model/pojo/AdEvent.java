/*
 * Turns server JSON for an ad slot into AdEvent objects, then converts those events into stat
 * records or GameItem view models. Each event pairs an AdGameData, built by AdGameData.parseGame,
 * with event text taken from an "eventinfo" object. fromJson and fromJsonArray both funnel into
 * parseList and differ only in the adpId they pass down, which is -1 when none is known. The stat
 * helpers write source, summary and event name straight into each event's own statData object, so
 * a later call overwrites what an earlier one stamped.
 */
package cn.lanvitor.model.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.lib.json.JsonUtils;

/**
 * 广告所对应的事件
 */
public class AdEvent {

    /**
     * Created eagerly so parseList can fill it in place.
     */
    public AdGameData gameData = new AdGameData();
    public String title;
    public String beginTime;
    public String dimBeginTime;
    public String type;

    /**
     * Returns null when "adpId" is absent (read as -1), so a missing slot id drops the whole list
     * instead of parsing it; otherwise parses the "list" array.
     */
    public static ArrayList<AdEvent> fromJson(JSONObject json) {
        int adpId = JsonUtils.getInt(json, "adpId", -1);
        return adpId == -1 ? null : parseList(JsonUtils.getJSONArray(json, "list"), adpId);
    }

    public static ArrayList<AdEvent> fromJsonArray(JSONArray array) {
        return parseList(array, -1);
    }

    /**
     * Returns null for a null or empty array, but an empty list if every entry is skipped. An
     * entry is skipped when it is not an object or has no "game" object. "gpkg", "adm" and
     * "eventinfo" may each be null and are passed on as they are.
     */
    private static ArrayList<AdEvent> parseList(JSONArray array, int adpId) {
        final int count = (array == null) ? 0 : array.length();
        if (count == 0) {
            return null;
        }
        ArrayList<AdEvent> list = new ArrayList<AdEvent>(count);
        for (int index = 0; index < count; ++index) {
            JSONObject item = JsonUtils.getJSONObject(array, index);
            if (item == null) {
                continue;
            }
            JSONObject game = JsonUtils.getJSONObject(item, "game");
            if (game == null) {
                continue;
            }
            JSONObject gpkg = JsonUtils.getJSONObject(item, "gpkg");
            JSONObject adm = JsonUtils.getJSONObject(item, "adm");
            JSONObject eventinfo = JsonUtils.getJSONObject(item, "eventinfo");
            AdEvent data = new AdEvent();
            AdGameData.parseGame(data.gameData, game, gpkg, adm, adpId);
            parseEvent(data, eventinfo);
            list.add(data);
        }
        return list;
    }

    /**
     * Same as toStatListWithTag with the event name "ad_show".
     */
    public static List<AdStatData> toStatList(String from, List<AdEvent> list, String key) {
       return toStatListWithTag(from, list, key, "ad_show");
    }

    /**
     * Returns null for a null or empty list. Events failing isValid are left out, so the result
     * may be shorter than the input. The returned records are the events' own statData objects,
     * now stamped with from, key and tag.
     */
    public static List<AdStatData> toStatListWithTag(String from, List<AdEvent> list, String key,
            String tag) {
        final int count = list == null ? 0 : list.size();
        List<AdStatData> stat = count == 0 ? null : new ArrayList<AdStatData>(count);
        if (stat != null) {
            for (AdEvent gm : list) {
                if (isValid(gm)) {
                    gm.gameData.statData.source = from;
                    gm.gameData.statData.summary = key;
                    gm.gameData.statData.eventName = tag;
                    stat.add(gm.gameData.statData);
                }
            }
        }
        return stat;
    }

    /**
     * 是否为合法数据
     */
    public static boolean isValid(AdEvent event) {
        return event != null && event.gameData != null && event.gameData.statData != null;
    }

    /**
     * Returns null for a null event or one without gameData. The text from getShowType becomes
     * description and beginTime becomes extraInfo.
     */
    public static GameItem toGameItem(AdEvent event) {
        GameItem item = null;
        if (event != null && event.gameData != null) {
            item = new GameItem(event.gameData.downloadRecord);
            AdGameData.fillBizModel(item, event.gameData);
            item.description = getShowType(event);
            item.extraInfo = event.beginTime;
            item.downloadUrl = event.title;
            item.hasBadge = event.gameData.hasActiCode;
        }
        return item;
    }

    /**
     * Keeps one slot per input event, so a null event yields a null item at the same index; null
     * or empty input gives null.
     */
    public static List<GameItem> toGameItems(List<AdEvent> eventList) {
        final int count = eventList == null ? 0 : eventList.size();
        List<GameItem> list = count == 0 ? null : new ArrayList<GameItem>(count);
        if (list != null) {
            for (AdEvent gm : eventList) {
                list.add(toGameItem(gm));
            }
        }
        return list;
    }

    /**
     * With a null json every event field stays null and data is returned unchanged.
     */
    protected static AdEvent parseEvent(AdEvent data, JSONObject json) {
        if (json != null) {
            data.title = JsonUtils.getString(json, "title");
            data.beginTime = JsonUtils.getString(json, "beginTime");
            data.dimBeginTime = JsonUtils.getString(json, "dimBeginTime");
            data.type = JsonUtils.getString(json, "type");
        }
        return data;
    }

    /**
     * 获取展示字样
     */
    public static String getShowType(AdEvent event) {
        String showType = null;
        if (isValid(event)) {
            AdStatData data = event.gameData.statData;
            // A non-empty adWord wins; for example an empty adWord with type "hot" yields "hot".
            // Invalid events give null.
            showType = TextUtils.isEmpty(data.adWord) ? event.type : data.adWord;
        }

        return showType;
    }
}
