/*
 * Holds one gift pack the user has claimed, with its code and validity window. The full
 * constructor derives giftList from the code, while the no-argument constructor leaves giftList
 * null. buildGiftList turns the raw giftCode into PropertyCode pairs: when isTransfer is 1 it
 * returns one pair of empty strings without reading the code. Otherwise it expects a JSON object
 * whose property string is comma-separated and whose code string is tab-separated, and pairs the
 * two lists by index.
 */
package cn.lanvitor.model.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.lanvitor.module.debug.Logger;

public class MyGiftInfo {
    public int id;
    public long giftId;
    public int gameId;
    public String packageName;
    public String giftCode;
    public int pickupType; // 礼包类型
    public int isTransfer; // 是否需要传号
    public int isMulti; // 是否是多种礼包
    public String title;
    public String summary;
    public String iconUrl;
    public String iconDestPath;
    /**
     * Defaults to 1 unless the full constructor supplies another value.
     */
    public int expired = 1;
    public long validTimeBegin;
    public long validTimeEnd;

    public int ucId;
    public long timestamp;
    public List giftList; // 礼包列表

    public MyGiftInfo() {
        super();
    }

    public MyGiftInfo(int id, long giftId, int gameId, String packageName, String giftCode, int pickupType,
            int isTransfer, int isMulti, String title, String summary, String iconUrl, String iconDestPath,
            int expired, long validTimeBegin, long validTimeEnd) {
        super();
        this.id = id;
        this.giftId = giftId;
        this.gameId = gameId;
        this.packageName = packageName;
        this.giftCode = giftCode;
        this.pickupType = pickupType;
        this.isTransfer = isTransfer;
        this.isMulti = isMulti;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.iconDestPath = iconDestPath;
        this.expired = expired;
        this.validTimeBegin = validTimeBegin;
        this.validTimeEnd = validTimeEnd;

        // Built once here; changing giftCode or isTransfer later does not rebuild the list.
        this.giftList = buildGiftList(isTransfer, giftCode);
    }

    @Override
    public String toString() {
        return "MyGiftInfo [_id=" + id + ", giftId=" + giftId + ", gameId=" + gameId + ", packageName=" + packageName
                + ", giftCode=" + giftCode + ", pickupType=" + pickupType + ", isTransfer=" + isTransfer + ", isMulti="
                + isMulti + ", title=" + title + ", summary=" + summary + ", iconUrl=" + iconUrl + ", iconDestPath="
                + iconDestPath + ", expirecd=" + expired + ", validTimeBegin=" + validTimeBegin + ", validTimeEnd="
                + validTimeEnd + ",ucId=" + ucId + ",timestamp=" + timestamp + "]";
    }

    // 生成礼包多种
    private static List buildGiftList(int isTransfer, String giftCode) {
        List<PropertyCode> Result = new ArrayList<PropertyCode>(0);
        if (isTransfer == 1) {
            // The transfer case ignores giftCode and still returns exactly one entry, with both
            // strings empty.
            PropertyCode propertyCode = new PropertyCode("", "");

            Result.add(propertyCode);
            return Result;
        } else {
            // A null or empty giftCode gives an empty list.
            if (!TextUtils.isEmpty(giftCode)) {
                try {
                    JSONObject jsObjTmp = new JSONObject(giftCode);
                    String propertys = jsObjTmp.getString("property");
                    String codes = jsObjTmp.getString("code");
                    String[] proArray = propertys.split("\\,");
                    // The pattern is a backslash followed by a tab character, which the regex
                    // reads as a literal tab. For example, property "A,B" with code "x<tab>y"
                    // gives the pairs (A,x) and (B,y).
                    String[] codeArray = codes.split("\\\t");
                    if (proArray != null && codeArray != null) {
                        // If the counts differ, no pairs are added. For example, property "A,B"
                        // with code "x" leaves the list empty.
                        if (proArray.length == codeArray.length) {
                            for (int i = 0; i < proArray.length; i++) {
                                PropertyCode propertyCode = new PropertyCode(proArray[i], codeArray[i]);
                                Result.add(propertyCode);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing property or code key ends up here; the error is
                    // logged, and the list is returned empty.
                    Logger.logError(e);
                }
            }
        }

        return Result;
    }
}
