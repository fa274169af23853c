/*
 * Supplies the installed-games map, keyed by package name, from one of two sources chosen in the
 * constructor. In remote mode it asks the back process through the IBackProcProxy returned by
 * ForeProcMessenger.getBackStore() and caches the result. The cache is marked stale by the
 * NOTIFY_INSTALLED_GAME_CHANGED event or by setLoaded(false). In local mode it reads the config
 * manager on every call. Static helpers read preference flags and a gzip-compressed asset list of
 * package names.
 */
package cn.lanvitor.biz.pkgstate;

import android.content.Context;
import android.os.RemoteException;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InstalledGamesManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.ipc.IBackProcProxy;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 本地已安装游戏管理类
 */
public class InstalledPkgManager implements MessageListener {
	/**
	 * Picks the source for getInstalledMap: the back process when true, the config manager when
	 * false.
	 */
	private boolean remoteEnabled = true;
	/**
	 * Starts true, so the first remote lookup always fetches from the back process.
	 */
	private boolean cacheDirty = true;
	/**
	 * Last map fetched from the back process, returned only while remote mode is on and cacheDirty
	 * is false.
	 */
	private Map cachedMap = null;
	private NineGameClientApplication app = NineGameClientApplication.getInstance();

	/**
	 * 安装游戏管理类构造方法
	 * @param remoteEnabled 是否通过跨进程获取已安装游戏
	 */
	public InstalledPkgManager(boolean remoteEnabled) {
		this.remoteEnabled = remoteEnabled;
		if (this.remoteEnabled) {
			// Registration happens only in remote mode, because only that path uses the cache the
			// event invalidates.
			NineGameClientApplication.getInstance().getEventBus()
					.register(EventType.NOTIFY_INSTALLED_GAME_CHANGED, this);
		}
	}

	/**
	 * 获取已安装游戏列表
	 * @return List 安装游戏列表
	 */
	public List getInstalledList() {
		Map map = getInstalledMap();
		List list = new ArrayList();
		if (map != null) {
			// An absent map yields an empty list rather than null.
			list.addAll(map.values());
		}
		return list;
	}

	/**
	 * 获取已安装游戏信息
	 * @return Map<包名，游戏信息> 
	 */
	public Map getInstalledMap() {
		Map map = null;
		if (this.remoteEnabled) {
			// If the proxy is null or getAll throws RemoteException, map stays null and cacheDirty
			// stays true, so the next call tries again; cachedMap keeps its old value.
			if (this.cacheDirty) {
				IBackProcProxy proxy = ForeProcMessenger.getBackStore();
				if (proxy != null) {
					try {
						map = proxy.getAll();
						cachedMap = map;
						cacheDirty = false;
					} catch (RemoteException e) {
						Logger.error("Pkg#getInstalledGameListMap error:" + e);
					}
				}
			} else {
				map = cachedMap;
			}
		} else {
			// Local mode has no caching and reads the config manager on every call.
			map = app.getConfigManager().getGameInfoMap();
		}
		return map;
	}

	/**
	 * false marks the cached map stale, so the next remote lookup asks the back process again.
	 */
	public void setLoaded(boolean loaded) {
		cacheDirty = !loaded;
	}

	public InstalledGameInfo getInstalledGame(String pkgName) {
		Map map = getInstalledMap();
		return map != null ? (InstalledGameInfo) map.get(pkgName) : null;
	}

	/**
	 * 查询本地是否安装该游戏
	 * @param pkgName
	 * @return boolean ，ture表示已安装，false则没有安装
	 */
	public boolean hasInstalledPkg(String pkgName) {
		// In remote mode the first getInstalledMap call refreshes a stale cache and clears
		// cacheDirty, so the second call normally reads cachedMap.
		return getInstalledMap() != null && getInstalledMap().containsKey(pkgName);
	}

	/**
	 * 获取本地所有应用所有可更新的游戏数目
	 * @return int 可更新的游戏数目
	 */
	public static int getUpgradableCount() {
		return InstalledGamesManager.countUpgradableApps(loadUpgradableApps());
	}

	/**
	 * 加载配置在Prefs表中中的可更新游戏信息
	 * @return JSONObject
	 */
	private static JSONObject loadUpgradableApps() {
		// Yields null when the key is absent; parsing and counting of that value happen in
		// JsonUtils and InstalledGamesManager.
		String upgradableApps = NineGameClientApplication.getInstance().getPrefs()
				.getString("pref_upgradable_apps", null);
		return JsonUtils.parseJSONObject(upgradableApps);
	}

	public static boolean hasNewVersion() {
		boolean hasNewVersion = false;
		NineGameClientApplication app = NineGameClientApplication.getInstance();
		try {
			hasNewVersion = app.getPrefs().getBoolean("pref_has_new_version", false);
			if (hasNewVersion) {
				int oldVersion = app.getPrefs().getInt("pref_old_version", 0);
				// Stays true only if the flag is set and the stored old version is at least the
				// running versionCode, e.g. stored 12 with versionCode 10 gives true and stored 9
				// gives false; any exception is logged and the value reached so far is returned.
				hasNewVersion = oldVersion >= NineGameClientApplication.versionCode;
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return hasNewVersion;
	}

	/**
	 * 是否存在该游戏
	 * @param gameId 游戏id
	 */
	public boolean hasGameId(int gameId) {
		List<InstalledGameInfo> pkgsLs = app.getRequestCenter().getInstalledList();

		// Scans a copy of the request center's list rather than the list itself.
		List<InstalledGameInfo> mPkgs = new ArrayList<InstalledGameInfo>();
		for (InstalledGameInfo pkg : pkgsLs) {
			mPkgs.add(pkg);
		}
		for (InstalledGameInfo info : mPkgs) {
			// An entry matches when its gameId field equals gameId, the same test checkUpgradeState
			// uses.
			if (info.gameId == gameId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取过滤的包名集合
	 * 
	 * @param context 应用上下文环境
	 * @return 过滤包名集合
	 */
	public static ArrayList readFilteredPkgNames(Context context) {
		ArrayList filteredPkgNameSet = new ArrayList();
		BufferedReader reader = null;
		try {
			// The asset is gzip-compressed text with one entry per line; on any failure the names
			// read so far (possibly none) are returned, and the reader is closed in finally.
			InputStream inputStream = context.getAssets().open("filteredapps");
			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(inputStream)));
			String line = null;
			while ((line = reader.readLine()) != null) {
				filteredPkgNameSet.add(line);
			}
		} catch (Exception e) {
			Logger.error("Pkg#getFilteredPkgNameSet Exception:"+e);
			e.printStackTrace();
		} finally {
			JsonUtils.closeQuietly(reader);
		}
		return filteredPkgNameSet;
	}

	@Override
	public void handleMessage(Message2 msg) {
		// Any other event is ignored; this one only marks the cache stale, and the next
		// getInstalledMap call performs the fetch.
		switch (msg.what) {
			case NOTIFY_INSTALLED_GAME_CHANGED:
				cacheDirty = true;
				break;
		}
	}
}
