/*
 * Turns a JSON array of article objects into GameArticle instances and can map those to
 * ad-statistics records. parseArticles walks the array, skips elements that JsonUtils does not
 * return as objects, and copies each known key into a new GameArticle. toAdStatList then builds
 * one AdStatData per article, carrying only its game id plus fixed summary and source strings.
 */
package cn.lanvitor.model.pojo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

public class GameArticle {
    public int id = 0;
    public String title = "";
    public String summary = "";
    public String dtPath = "";
    public String cateName = "";
    public String createTime = "";
    public String modifyTime = "";
    public String gameName = "";
    public String imgUrl = "";
    public String logoUrl = "";
    public String content = "";
    public int gameId = 0;
    public int cateId = 0;
    public String url = "";
    public String tag = "";

    /**
     * Returns null both for an empty array and for text that is not a JSON array, because the
     * JSONException is caught before alData is assigned; callers must check for null.
     */
    public static ArrayList parseArticles(String jsondata) {
        ArrayList alData = null;

        try {
            JSONArray jsArray = new JSONArray(jsondata);
            
            if (jsArray.length() <= 0) {
                return null;
            }

            alData = new ArrayList();
            for (int i = 0; i < jsArray.length(); i++) {
                // A null from JsonUtils.getJSONObject skips that element, so the list can be
                // shorter than the array.
                JSONObject obj = JsonUtils.getJSONObject(jsArray, i);
                if (obj == null) {
                    continue;
                }

                GameArticle gameArticle = new GameArticle();
                gameArticle.id = JsonUtils.getInt(obj, "id", 0);
                gameArticle.title = JsonUtils.getString(obj, "title");
                gameArticle.summary = JsonUtils.getString(obj, "summary");
                gameArticle.dtPath = JsonUtils.getString(obj, "dtPath");
                // JSON key lookups are case-sensitive, so the keys must match exactly as written,
                // including the all-lowercase catename here and logourl below.
                gameArticle.cateName = JsonUtils.getString(obj, "catename");
                gameArticle.createTime = JsonUtils.getString(obj, "createTime");
                gameArticle.modifyTime = JsonUtils.getString(obj, "modifyTime");
                gameArticle.gameName = JsonUtils.getString(obj, "gameName");
                gameArticle.imgUrl = JsonUtils.getString(obj, "imgUrl");
                gameArticle.logoUrl = JsonUtils.getString(obj, "logourl");
                gameArticle.content = JsonUtils.getString(obj, "content");
                gameArticle.gameId = JsonUtils.getInt(obj, "gameId", 0);
                gameArticle.cateId = JsonUtils.getInt(obj, "cateId", 0);
                gameArticle.url = JsonUtils.getString(obj, "url");
                gameArticle.tag = JsonUtils.getString(obj, "tag");

                alData.add(gameArticle);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return alData;
    }

    /**
     * gameArticles must be non-null, and each element is cast to GameArticle, so any other element
     * type throws ClassCastException. The result has one entry per article, in the same order.
     */
    public static ArrayList toAdStatList(ArrayList gameArticles) {
        ArrayList alData = new ArrayList();
        Iterator iterator = gameArticles.iterator();
        while (iterator.hasNext()) {
            GameArticle gameArticle = (GameArticle) iterator.next();
            AdStatData adStatItem = new AdStatData();
            // Every record gets the same fixed summary and source values; only gameId varies per
            // article.
            adStatItem.summary = "tipoff";
            adStatItem.source = "sy";
            adStatItem.gameId = gameArticle.gameId;
            alData.add(adStatItem);
        }
        return alData;
    }
}
