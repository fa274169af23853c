/*
 * Holds advertising statistics for one ad placement and game and sends them to StatReporter.
 * fillFromJson fills it from an ad JSON object, AdGameData sets source, summary and eventName
 * before reporting, and reportStat or sendStat turn the ids into strings for
 * StatReporter.sendFullStat. The object can also be written to a Parcel.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.lib.json.JsonUtils;

public class AdStatData implements Parcelable {

    public int adpId;                       // 广告位id
    public int admId;                       // 广告id
    public int gameId = 0;                  // 游戏id
    public String adWord;                   // 广告词
    public String summary;                  // 摘要
    public String admType;                  // 类型
    public String imageUrl;                 // 广告图片地址
    public String url;                      // 广告跳转地址
    public long modifyTime;                 // 修改时间
    public String source;                   // 数据源
    public String eventName = "ad_show";    // 事件名称
    private boolean enabled = true;         // 是否有效

    public static void fillFromJson(AdStatData adData, JSONObject data) {

        if (adData == null || data == null) {
            return;
        }

        // admId and gameId are overwritten on every call, becoming -1 when their keys are absent,
        // while adpId changes only for a positive value, so an id set earlier survives a missing
        // or non-positive adpId.
        adData.admId = JsonUtils.getInt(data, "admId", -1);
        adData.gameId = JsonUtils.getInt(data, "gameId", -1);
        adData.adWord = JsonUtils.getString(data, "adWord");

        if (data.has("adpId")) {
            int id = JsonUtils.getInt(data, "adpId", -1);
            if (id > 0) {
                adData.adpId = id;
            }
        }

        // When absent, these optional fields become null, or 0 for modifyTime, clearing any
        // earlier value.
        adData.admType = data.has("admType") ? JsonUtils.getString(data, "admType") : null;
        adData.imageUrl = data.has("imageUrl") ? JsonUtils.getString(data, "imageUrl") : null;
        adData.url = data.has("url") ? JsonUtils.getString(data, "url") : null;
        adData.modifyTime = data.has("modifyTime") ? JsonUtils.getLong(data, "modifyTime") : 0;

    }

    public static void reportStat(AdStatData stat, String id) {
        // Uses the source stored on the object, so source should be set first, as toStatList does.
        sendStat(stat, stat.source, id);
    }

    public static void sendStat(AdStatData adData, String source, String id) {
        if (adData == null) {
            return;
        }

        // Ids are sent as strings with unset values blanked: gameId only when exactly 0, admId and
        // adpId when not positive; for example admId -1 becomes "" and adpId 12 becomes "12".
        StatReporter.sendFullStat(null, id, source,
                adData.gameId == 0 ? "" : String.valueOf(adData.gameId), null,
                adData.admId > 0 ? String.valueOf(adData.admId) : "",
                adData.adpId > 0 ? String.valueOf(adData.adpId) : "");
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final Parcelable.Creator CREATOR = new AdStatDataCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reading side must take these values in this same order and with these same types.
        dest.writeInt(this.adpId);
        dest.writeInt(this.admId);
        dest.writeInt(this.gameId);
        dest.writeString(this.adWord);
        dest.writeString(this.summary);
        dest.writeString(this.admType);
        dest.writeString(this.imageUrl);
        dest.writeString(this.url);
        dest.writeLong(this.modifyTime);
    }
}
