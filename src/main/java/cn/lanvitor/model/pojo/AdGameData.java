/*
 * Turns server JSON for lists of games into AdGameData objects and then into other forms the app
 * uses. parseAdGames and parseGames walk a JSON array, and for each entry parseGame fills the flat
 * fields, builds a nested gameInfo JSON from those fields, fills the ad statistics and creates a
 * DownloadRecord, in that order. The finished objects can be mapped to GameItem models with
 * toBizModels, turned into AdStatData lists for reporting with toStatList, or written to a Parcel.
 * The parse steps share state only through the AdGameData being filled, notably fileSize, which
 * several steps add to.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.lib.json.JsonUtils;

public class AdGameData implements Parcelable {

    // 解析后的数据信息，JSON格式
    public JSONObject gameInfo = new JSONObject();
    // 广告统计信息
    public AdStatData statData = new AdStatData();

    public String adpId;                // 列表的summary字段
    public int gifting;
    public String serverUrl;
    public String instruction;          // 使用说明
    public String operationStatus;      // 操作状态
    public String description;
    public String gameName;             // 游戏名称
    public String shortName;            // 游戏别名
    public String category;             // 游戏分类
    public int simpleFlag;              // 简版标记值，0：简版，1：非简版
    public String logoUrl;              // Logo地址
    public String downloadUrl;          // 下载地址
    /**
     * Starts at 0 and is accumulated: fillFields adds the APK size, then putDataPkgs adds the size
     * of each data package.
     */
    public long fileSize;               // 文件总大小，含数据包
    public String packageName;          // 包名
    public String versionName;          // 版本名称
    public int orgVersionCode;          // 版本号
    public int pkgId;                   // 安装包id
    public int gameId;                  // 游戏id
    public int oldGameId;               // 缺省为gameId
    public String channelId;            // 渠道ID
    public boolean isDefaultChannel;    // 是否默认渠道
    public int downType;                // 下载类型，缺省为-1

    public DownloadRecord downloadRecord;
    public boolean hasActiCode;

    public int downStatWeek;
    public int downStatMonth;
    public String hotValue;
    public int trend;

    public AdGameData() {
    }

    /**
     * 解析携带adpId的游戏列表数据
     */
    public static ArrayList parseAdGames(JSONObject response) {

        // A response without adpId is not treated as an ad list and yields null. Otherwise the
        // summary string is stored as each game's adpId, while the numeric adpId is passed on to
        // the statistics data.
        int adpId = JsonUtils.getInt(response, "adpId", -1);
        if (adpId == -1) {
            return null;
        } else {
            String adpIdStr = JsonUtils.getString(response, "summary");
            JSONArray list = JsonUtils.getJSONArray(response, "list");
            return parseGames(list, adpIdStr, adpId);
        }
    }

    public static ArrayList parseGames(JSONArray gameList) {

        // Plain lists carry no ad position: adpId stays null and -1 is passed as the statistics
        // id.
        return parseGames(gameList, null, -1);
    }

    /**
     * 解析游戏列表数据
     */
    private static ArrayList parseGames(JSONArray gameList, String adpId, int adaId) {

        // 数据预处理
        int len = gameList == null ? 0 : gameList.length();
        // Null or empty input returns null rather than an empty list, so callers must handle null.
        if (len == 0) {
            return null;
        }

        ArrayList games = new ArrayList(len);

        for (int i = 0; i < len; i++) {

            JSONObject object = JsonUtils.getJSONObject(gameList, i);
            // Entries that are not objects or lack a game object are skipped, so the result can be
            // shorter than the input and even empty. The gpkg and adm objects are optional and may
            // be null.
            if (object == null)
                continue;

            JSONObject game = JsonUtils.getJSONObject(object, "game");
            if (game == null)
                continue;

            JSONObject pkg = JsonUtils.getJSONObject(object, "gpkg");
            JSONObject stat = JsonUtils.getJSONObject(object, "adm");
            AdGameData adGame = new AdGameData();
            adGame.adpId = adpId;

            parseGame(adGame, game, pkg, stat, adaId);
            games.add(adGame);
        }
        return games;
    }

    /**
     * 解析游戏数据
     */
    public static AdGameData parseGame(AdGameData adGame, JSONObject game,
                                       JSONObject pkg, JSONObject stat, int adId) {
        // Step order matters: fillFields must run first because every put method reads the fields
        // it sets. keyInfo receives key and base, baseInfo receives apk and data and is then
        // stored under pkg. Because putApkInfo writes fileSize before putDataPkgs adds the data
        // package sizes, the apk section keeps only the APK size: for an APK of 100 and data
        // packages of 50 and 30, apk.fileSize is 100, while the field and the download record
        // built afterwards see 180.
        JSONObject keyInfo = new JSONObject();
        JSONObject baseInfo = new JSONObject();

        // step1: 填充字段
        fillFields(adGame, game, pkg);

        // step2: 解析关键信息
        putKeyInfo(keyInfo, adGame);

        // step3: 解析基础信息
        putBaseInfo(keyInfo, adGame);

        // step4: 解析安装包信息
        putApkInfo(baseInfo, adGame);

        // step5: 解析手动下载 数据包 信息
        putDataPkgs(baseInfo, pkg, adGame);

        JsonUtils.put(keyInfo, "pkg", baseInfo);

        // step6: 把解析的数据内容写入gameInfo
        JsonUtils.put(adGame.gameInfo, "gameInfo", keyInfo);


        // step7: 解析广告数据统计信息
        putStatInfo(stat, adGame, adId);

        // step8: 设置下载对象
        buildDownloadRecord(adGame);

        return adGame;
    }

    /**
     * 填充字段
     */
    protected static void fillFields(AdGameData out, JSONObject input, JSONObject pkg) {

        // Missing keys fall back to defaults: gifting and both download counts 0, downType -1,
        // trend 1.
        out.gifting = JsonUtils.getInt(input, "gifting", 0);
        out.downStatMonth = JsonUtils.getInt(input, "downstatMonth", 0);
        out.downStatWeek = JsonUtils.getInt(input, "downstatWeek", 0);
        out.hasActiCode = JsonUtils.getBoolean(input, "hasActiCode");
        out.downType = JsonUtils.getInt(input, "downtype", -1);

        out.serverUrl = JsonUtils.getString(input, "svrUrl");
        out.operationStatus = JsonUtils.getString(input, "operationStatus");
        out.instruction = JsonUtils.getString(input, "instruction");
        out.hotValue = JsonUtils.getString(input, "hotValue");
        out.trend = JsonUtils.getInt(input, "trend", 1);

        // The game id is copied into the stat data too; when an adm object is present, putStatInfo
        // later replaces it with the adm gameId, or -1 if that key is absent.
        out.statData.gameId = JsonUtils.getInt(input, "id", -1);
        out.gameId = out.statData.gameId;

        out.gameName = JsonUtils.getString(input, "name");
        out.category = JsonUtils.getString(input, "category");
        // The flag is inverted: issimple true gives 0, false or missing gives 1.
        out.simpleFlag = JsonUtils.getBoolean(input, "issimple") ? 0 : 1;
        out.logoUrl = JsonUtils.getString(input, "logourl");
        out.shortName = JsonUtils.getString(input, "shortName");
        // Without oldId, oldGameId takes the value of gameId, which is why gameId has to be set
        // above first.
        out.oldGameId = JsonUtils.getInt(input, "oldId", out.gameId);
        // Without gpkg every package field keeps its default (null, 0 or false) and fileSize is
        // not increased.
        if (null != pkg) {
            out.downloadUrl = JsonUtils.getString(pkg, "downUrl");
            out.pkgId = JsonUtils.getInt(pkg, "id", -1);
            // Added rather than assigned so that fileSize can collect the data package sizes
            // afterwards.
            out.fileSize += JsonUtils.getLong(pkg, "fileSize");
            out.packageName = JsonUtils.getString(pkg, "packageName");
            out.versionName = JsonUtils.getString(pkg, "versionName");
            out.orgVersionCode = JsonUtils.getInt(pkg, "orgVersionCode", 0);
            out.isDefaultChannel = JsonUtils.getBoolean(pkg, "isDefaultCh");
            out.channelId = JsonUtils.getString(pkg, "chId");
        }

    }

    /**
     * 解析关键信息
     */
    protected static void putKeyInfo(JSONObject keyInfo, AdGameData input) {
        JSONObject key = new JSONObject();
        JsonUtils.put(key, "gameId", input.gameId);
        JsonUtils.put(key, "pkgName", input.packageName);
        JsonUtils.put(key, "versionCode", input.orgVersionCode);
        JsonUtils.put(keyInfo, "key", key);
    }

    /**
     * 解析基础信息
     */
    protected static void putBaseInfo(JSONObject keyInfo, AdGameData input) {
        JSONObject base = new JSONObject();
        JsonUtils.put(base, "gameId", input.gameId);
        JsonUtils.put(base, "gameName", input.gameName);
        JsonUtils.put(base, "shortName", input.shortName);
        JsonUtils.put(base, "gameIcon", input.logoUrl);
        JsonUtils.put(base, "isSimple", input.simpleFlag == 0);
        JsonUtils.put(base, "category", input.category);
        JsonUtils.put(base, "playType", input.downType);
        JsonUtils.put(base, "serverUrl", input.serverUrl);
        JsonUtils.put(base, "oldGameId", input.oldGameId);

        JsonUtils.put(keyInfo, "base", base);
    }

    /**
     * 解析安装包信息
     */
    protected static void putApkInfo(JSONObject baseInfo, AdGameData input) {
        JSONObject apk = new JSONObject();
        JsonUtils.put(apk, "pkgId", input.pkgId);
        JsonUtils.put(apk, "pkgName", input.packageName);
        JsonUtils.put(apk, "downloadUrl", input.downloadUrl);
        JsonUtils.put(apk, "fileSize", input.fileSize);
        JsonUtils.put(apk, "versionCode", input.orgVersionCode);
        JsonUtils.put(apk, "versionName", input.versionName);
        JsonUtils.put(apk, "chId", input.channelId);
        JsonUtils.put(apk, "isDefaultCh", input.isDefaultChannel);
        JsonUtils.put(baseInfo, "apk", apk);
    }

    /**
     * 解析手动下载 数据包 信息
     */
    protected static void putDataPkgs(JSONObject baseInfo, JSONObject pkg, AdGameData input) {

        // 数据预处理
        JSONArray dataPkgArray = JsonUtils.getJSONArray(pkg, "dataPkgsField");
        // A missing dataPkgsField gives zero iterations and leaves the data array empty.
        int len = dataPkgArray == null ? 0 : dataPkgArray.length();

        JSONObject dataPkg;
        JSONArray dataPkgs = new JSONArray();

        JsonUtils.put(baseInfo, "data", dataPkgs);
        for (int i = 0; i < len; i++) {

            JSONObject object = JsonUtils.getJSONObject(dataPkgArray, i);
            if (object == null)
                continue;

            dataPkg = new JSONObject();

            JsonUtils.put(dataPkg, "pkgId", JsonUtils.getInt(object, "id", 0));
            JsonUtils.put(dataPkg, "downloadUrl", JsonUtils.getString(object, "downUrl"));
            JsonUtils.put(dataPkg, "extractPath", JsonUtils.getString(object, "datapkgInstallPath"));
            JsonUtils.put(dataPkg, "fileSize", JsonUtils.getLong(object, "fileSize"));
            dataPkgs.put(dataPkg);

            // 所有资源文件的总大小
            input.fileSize += JsonUtils.getLong(object, "fileSize");
        }
    }

    /**
     * 解析广告数据统计信息
     */
    protected static void putStatInfo(JSONObject stat, AdGameData input, int id) {
        // Without an adm object the stat data keeps only the gameId set in fillFields. The
        // position id is set before fillFromJson, which replaces it only when the JSON carries a
        // positive adpId.
        if (null != stat) {
            input.statData.adpId = id;
            AdStatData.fillFromJson(input.statData, stat);
        }
    }

    public static List toStatListDefault(String adpId, List games, String source) {
        return toStatList(adpId, games, source, "ad_show");
    }

    //广告信息转对应的统计对象
    public static List toStatList(String adpId, List games, String source, String eventName) {
        // Returns null for null or empty input, and every element must be an AdGameData or the
        // cast throws. The result holds the games' own statData instances, updated in place with
        // source, summary and event name, so the games see these values too.
        int len = games == null ? 0 : games.size();
        if (len == 0) {
            return null;
        }

        List out = new ArrayList(len);
        for (Object object : games) {
            AdGameData game = (AdGameData) object;
            game.statData.source = source;
            game.statData.summary = adpId;
            game.statData.eventName = eventName;
            out.add(game.statData);
        }
        return out;
    }

    public static List toBizModels(List adGames) {

        // Null or empty input gives null; a null element gives a null entry because toBizModel
        // returns null for it.
        int len = adGames == null ? 0 : adGames.size();
        if (len == 0)
            return null;

        List<GameItem> gameItems = new ArrayList<>(len);
        for (Object obj : adGames) {

            AdGameData game = (AdGameData) obj;
            gameItems.add(toBizModel(game));
        }

        return gameItems;
    }

    public static GameItem toBizModel(AdGameData game) {

        GameItem item = null;

        if (game != null) {
            item = new GameItem(game.downloadRecord);
            fillBizModel(item, game);
        }

        return item;
    }

    protected static void fillBizModel(GameItem item, AdGameData game) {
        if (item == null || game == null) return;

        // statJson shares the same gameInfo object, and the lines below read its gameInfo section,
        // so the game is expected to come from parseGame, which builds that section.
        item.statJson = game.gameInfo;
        item.giftCount = game.gifting;
        item.subtitle = game.hotValue;
        item.rank = game.trend;

        JSONObject baseObject = JsonUtils.getJSONObject(game.gameInfo, "gameInfo");
        GameInfo gameInfo = new GameInfo(baseObject);

        item.followState = gameInfo.resolvePlayType();
        // The followed state is looked up in InterestManager using the game id from the item's
        // record.
        item.followed = InterestManager.getInstance().isInterested(item.record.gameId);
        item.serverUrl = gameInfo.getBaseInfo().getString("serverUrl");
    }

    /**
     * 设置下载记录
     */
    protected static void buildDownloadRecord(AdGameData input) {
        // Runs as the last parse step, after putDataPkgs, so endTime receives the total fileSize
        // including all data packages.
        DownloadRecord downloadRecord = new DownloadRecord();
        downloadRecord.savePath = input.gameName;
        downloadRecord.gameId = input.gameId;
        downloadRecord.network = input.oldGameId;
        downloadRecord.downloadUrl = input.packageName;
        downloadRecord.packageName = input.versionName;
        downloadRecord.versionCode = input.orgVersionCode;
        downloadRecord.md5 = input.downloadUrl;
        downloadRecord.iconUrl = input.logoUrl;
        downloadRecord.errorCode = input.simpleFlag;
        downloadRecord.errorMessage = input.category;
        downloadRecord.endTime = input.fileSize;
        downloadRecord.downloadedBytes = 0;
        downloadRecord.retryCount = -1;
        downloadRecord.speed = 100;
        downloadRecord.wifiOnly = false;

        input.downloadRecord = downloadRecord;
    }

    public static final Parcelable.Creator CREATOR = new AdGameDataCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Values are written in a fixed order and with fixed types, so whatever reads this Parcel
        // must take them in exactly this order. gameInfo is written as its JSON text and statData
        // as a nested Parcelable.
        dest.writeString(this.adpId);
        dest.writeInt(this.gifting);
        dest.writeString(this.serverUrl);
        dest.writeString(this.instruction);
        dest.writeString(this.operationStatus);
        dest.writeString(this.description);
        dest.writeString(this.gameName);
        dest.writeString(this.shortName);
        dest.writeString(this.category);
        dest.writeInt(this.simpleFlag);
        dest.writeString(this.logoUrl);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.fileSize);
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeInt(this.orgVersionCode);
        dest.writeInt(this.pkgId);
        dest.writeInt(this.gameId);
        dest.writeInt(this.oldGameId);
        dest.writeString(this.channelId);
        dest.writeInt(this.downType);
        dest.writeString(this.gameInfo.toString());
        dest.writeParcelable(this.statData, flags);
    }
}
