/*
 * Holds one text-and-picture ad entry parsed from an ad slot's "adms" array, with an embedded
 * AdStatData used for reporting. fromJson builds the entries, and toStatList and statFor stamp
 * their stat objects with a source and summary. writeToParcel pairs with AdTextPicDataCreator to
 * pass entries between components.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.lanvitor.lib.json.JsonUtils;

public class AdTextPicData implements Parcelable {

    public static final Parcelable.Creator<AdTextPicData> CREATOR = new AdTextPicDataCreator();

    /**
     * Shared with callers of toStatList and statFor, which write into this object rather than into
     * a copy.
     */
    public AdStatData stat = new AdStatData();
    public String imageUrl;
    public String url;
    public long modifyTime;
    public long currTime;
    public int commentTotal;
    public String extra;

    public int statCount;

    public AdTextPicData() {

    }

    /**
     * Returns null if "adpId" is missing (-1) or "adms" is absent or empty, and skips non-object
     * entries. The top-level "currTime" is copied into every entry, while the other values come
     * from each adm: commentTotal defaults to -1 and extra is read from "p1".
     */
    public static ArrayList<AdTextPicData> fromJson(JSONObject json) {
        ArrayList<AdTextPicData> list = null;
        final int adpId = JsonUtils.getInt(json, "adpId", -1);
        if (adpId == -1) {
            return list;
        }
        final JSONArray adms = JsonUtils.getJSONArray(json, "adms");
        final int count = adms == null ? 0 : adms.length();

        if (count > 0) {
            list = new ArrayList<AdTextPicData>(count);
            for (int index = 0; index < count; index++) {
                JSONObject adm = JsonUtils.getJSONObject(adms, index);
                if (adm != null) {
                    AdTextPicData data = new AdTextPicData();
                    data.currTime = JsonUtils.getLong(json, "currTime");
                    data.stat.adpId = adpId;
                    AdStatData.fillFromJson(data.stat, adm);
                    data.statCount = data.stat.gameId;
                    data.imageUrl = JsonUtils.getString(adm, "imageUrl");
                    data.url = JsonUtils.getString(adm, "url");
                    data.modifyTime = JsonUtils.getLong(adm, "modifyTime");
                    data.commentTotal = JsonUtils.getInt(adm, "commentTotal", -1);
                    data.extra = JsonUtils.getString(adm, "p1");
                    list.add(data);
                }
            }
        }

        return list;
    }

    /**
     * Null or empty input gives null. Each entry's own stat is stamped with from and adInfoId and
     * then added, so the result shares objects with the entries.
     */
    public static ArrayList<AdStatData> toStatList(String from, List<AdTextPicData> list,
            String adInfoId) {
        final int count = list == null ? 0 : list.size();
        ArrayList<AdStatData> stat = count == 0 ? null : new ArrayList<AdStatData>(count);
        if (stat != null) {
            for (AdTextPicData adpData : list) {
                adpData.stat.source = from;
                adpData.stat.summary = adInfoId;
                stat.add(adpData.stat);
            }
        }
        return stat;
    }

    /**
     * Accepts an AdTextPicData or a valid AdEvent. Any other type, null data or an invalid event
     * returns null, and nothing is stamped.
     */
    public static AdStatData statFor(String from, Object data, String adInfoId) {
        AdStatData stat = null;
        if (data != null) {
            if (data instanceof AdTextPicData) {
                stat = ((AdTextPicData) data).stat;
            } else if (data instanceof AdEvent) {
                final AdEvent event = (AdEvent) data;
                stat = AdEvent.isValid(event) ? event.gameData.statData : null;
            }
            if (stat != null) {
                stat.summary = adInfoId;
                stat.source = from;
            }
        }
        return stat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match AdTextPicDataCreator.readAdTextPicData field for field: stat, extra,
     * statCount, commentTotal, modifyTime, currTime, url, imageUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stat, flags);
        dest.writeString(extra);
        dest.writeInt(statCount);
        dest.writeInt(commentTotal);
        dest.writeLong(modifyTime);
        dest.writeLong(currTime);
        dest.writeString(url);
        dest.writeString(imageUrl);
    }

}
