/*
 * Keeps the installed third-party packages and, for those with a stored game id record, a second
 * list and map of game records, and sends the network requests that fill and refresh them. The
 * constructor scans packages, restores records from the pref_game_id_info JSON and registers two
 * alarms. Alarm triggers then request game ids, game info and upgradable apps, and each response
 * is handed to a worker task that calls back into this manager. dataLock guards the stored JSON
 * and the building of requests from gameInfoList.
 */
package cn.lanvitor.biz.install;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.IgnoreUpgradeDao;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.alarm.AlarmCallback;
import cn.lanvitor.module.alarm.AlarmScheduler;
import cn.lanvitor.module.alarm.AlarmTimeUtil;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.notify.NotifyHandler;
import cn.lanvitor.net.operation.GameIdByPackageOperation;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager that scans currently installed third party games.
 */
public class InstalledGamesManager implements
		RequestListener, AlarmCallback, NotifyHandler {
	/**
	 * Holds every scanned third-party, non-excluded package. packageInfoMap maps each package name
	 * to the same InstalledGameInfo object, so a removal has to update both.
	 */
	private ArrayList installedGameList = new ArrayList(0);

	/* package */Map packageInfoMap = new HashMap(0);

	/* package */ArrayList gameInfoList = null;

	/* package */Map gameInfoMap = null;

    /* package */ NineGameClientApplication app = null;
    private ArrayList excludedPackagePrefixes;
    /**
     * Holds the last collected app list. Element 0 is a JSON object whose values are uploaded;
     * element 1 is the string whose hash is stored once the upload succeeds.
     */
    private String[] appListData = null;
    /**
     * Held while the stored game id JSON is rewritten and while requests are built from
     * gameInfoList.
     */
    final ReentrantLock dataLock = new ReentrantLock();

    public InstalledGamesManager() {
        app = NineGameClientApplication.getInstance();
        excludedPackagePrefixes = InstalledPkgManager.readFilteredPkgNames(app);
        initInstalledGameList();
        AlarmScheduler.getInstance().registerCallback(1001, this);
        AlarmScheduler.getInstance().registerCallback(1007, this);
    }

	/**
	 * Initialize game list that for installed packages.
	 */
    public void initInstalledGameList() {
		Logger.debug("Pkg#InstalledGamesManager start initInstalledGameInfoListAndMap");
		PackageManager pkgMgr = app.getPackageManager();
        List<PackageInfo> pis = null;
        if (pkgMgr != null) {
            pis = pkgMgr.getInstalledPackages(0);
        }
        // A missing package manager or a null result is treated as no packages, which gives empty
        // collections.
        if (pis == null) {
            pis = new ArrayList<PackageInfo>();
        }

        // The new list and map are filled locally and assigned to the fields only once complete,
        // replacing the previous collections rather than changing them.
        final int pkgCount = pis.size();
        final ArrayList installedGameList = new ArrayList(pkgCount);
        final Map packageInfoMap = new HashMap(pkgCount);
        for (PackageInfo pi : pis) {
            if (!isThirdPartyPackage(pi) || isExcludedPackage(pi.packageName)) {
                // Skip non third-party or excluded packages.
				continue;
			}
            InstalledGameInfo gi = new InstalledGameInfo(pi, false);
            installedGameList.add(gi);
            packageInfoMap.put(pi.packageName, gi);
        }

        this.installedGameList = installedGameList;
        this.packageInfoMap = packageInfoMap;
        
        restoreGameInfos(packageInfoMap);

        Logger.debug("Pkg#InstalledGamesManager end initInstalledGameInfoListAndMap");
    }

    /**
     * Rebuilds gameInfoList and gameInfoMap from the stored JSON, which maps package names to game
     * records plus two bookkeeping keys. Records of packages that are no longer installed are
     * deleted from the store, while the two timestamp keys are kept. With an empty store it
     * returns before creating the collections, so the fields keep their old value, which is null
     * on first construction.
     */
    private void restoreGameInfos(Map installedPackages) {
		Logger.debug("Pkg#InstalledGamesManager start initInstalledGameInfo");

		try {
			SharedPreferences pre = app.getPrefs();
			String gidInfoStr = pre.getString("pref_game_id_info", "");
			if (TextUtils.isEmpty(gidInfoStr)) {
				return;
			}
			
            JSONObject gameIdInfo = new JSONObject(gidInfoStr);
			gameInfoList = new ArrayList(0);
			gameInfoMap = new HashMap(0);

			Iterator i = gameIdInfo.keys();
			while (i.hasNext()) {
				String packageName = (String) i.next();
				if (installedPackages.containsKey(packageName)) {
                    InstalledGameInfo gi = (InstalledGameInfo) installedPackages.get(packageName);
                	applyGameIdInfo(gameIdInfo, gi);

					gameInfoList.add(gi);
					gameInfoMap.put(packageName, gi);
				} else {
					if (!"existing_gids_last_update_time".equals(packageName)
						&& !GameIdByPackageOperation.GIDS_EFFECTIVE_TIME_KEY.equals(packageName)) {
						ShareHelper.removeGameIdInfo(packageName);
					}
				}
			}

            // The restored records are announced only when at least one installed package had one.
            if (gameInfoList.size() > 0) {
				// Current gamesInfo loads from preference
				BackProcMessenger.sendParcelableList(
                        EventType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED.ordinal(), gameInfoList);
				BackProcMessenger.sendParcelable(
						EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), null);
			}

		} catch (Exception e) {
			Logger.error("Pkg#InstalledGamesManager initInstalledGameInfo Exception:" + e);
		}

		Logger.debug("Pkg#InstalledGamesManager end initInstalledGameInfo");
	}

	/**
	 * Whether it is third party package.
	 * 
	 * @return If not system package or client package, return true, else false.
	 */
	private boolean isThirdPartyPackage(PackageInfo pkgInfo) {
		String pkg = pkgInfo.packageName;
		// A package without applicationInfo counts as non-system. The client's own package, and
		// any package whose name starts with it, is never third-party.
		boolean system = pkgInfo.applicationInfo != null;
		if (system) {
			system = (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
		}
		if (!pkg.startsWith(app.getPackageName()) && !system) {
			return true;
		}

		return false;
	}

	/**
	 * Matches by prefix against the names read at construction, so the prefix abc.def also
	 * excludes abc.defg.game. A null prefix list excludes nothing.
	 */
	private boolean isExcludedPackage(String packageName) {
		boolean excluded = false;
		if (excludedPackagePrefixes != null) {
			Iterator i = excludedPackagePrefixes.iterator();
			while (i.hasNext()) {
				String prefix = (String) i.next();
				if (packageName.startsWith(prefix)) {
					excluded = true;
					break;
				}
			}
		}

		return excluded;
	}

	/**
	 * Copies the stored game id into gi.gameId and the name into gi.appName. Elsewhere a positive
	 * gameId is read as a known game id. Missing fields leave gi unchanged.
	 */
	void applyGameIdInfo(JSONObject gameIdInfo, InstalledGameInfo gi) throws JSONException {
		if (gameIdInfo.has(gi.packageName)) {
            JSONObject jo = gameIdInfo.getJSONObject(gi.packageName);
		    if (jo.has("game_id")) {
			    gi.gameId = jo.getInt("game_id");
			}

			if (jo.has("game_name")) {
				gi.appName = jo.getString("game_name");
			}
		}
	}

	public  void uploadAppList(boolean trigger) {
        SharedPreferences pre = app.getPrefs();
        // Stays 0 until a successful upload has stored a hash.
        int oldHashCode = pre.getInt("pre_key_app_list_hashcode", 0);

        appListData = InstalledAppsCollector.collectInstalledApps();
        if (appListData == null) {
            Logger.debug("Notify#mAppList:null");
        } else {
            // The upload is skipped when the collected list has the same hash as the last
            // successfully uploaded one, unless trigger forces it. The hash is saved only in
            // onRequestFinished for request type 8001.
            if (appListData[1] != null && appListData[1].hashCode() == oldHashCode && !trigger) {

            } else {
                try {
                    // Only the values of the collected object are sent, as a JSON array; an empty
                    // object sends nothing.
                    JSONObject jsonObject = new JSONObject(appListData[0]);
                    JSONArray jsonArray = new JSONArray();
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        Object o = iterator.next();
                        jsonArray.put(jsonObject.get((String) o));
                    }
                    if (jsonArray.length() != 0) {
                        NineGameClientApplication.getInstance().getNetRequester().execute(
                                ApiRequests.uploadAppList(jsonArray.toString()),
                                      this);
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }

        }
    }

	private void initPropertiesFromPrefs() {

		Logger.debug("Pkg#InstalledGamesManager start initPropertiesForInstalledGames");

		try {
			dataLock.lock();
			long now = System.currentTimeMillis();

			JSONObject gameIdInfos = new JSONObject(
					app.getPrefs().getString("pref_game_id_info", "{}"));
			JSONArray jsonArray = new JSONArray();
			int UPDATE_TYPE_FLAG = fillInstalledGameArray(
					gameIdInfos, jsonArray, "existing_gids_last_update_time", now);

			// There may be nothing to ask for, for example in an incremental pass where every
			// package already has a record. The finally block still releases the lock.
			if (jsonArray.length() <= 0) {
				return;
			}
			
			requestGameList(jsonArray.toString(), UPDATE_TYPE_FLAG, 0);
		} catch (Exception e) {
			Logger.error("Pkg#InstalledGamesManager initPropertiesFromInstalledGame Exception:" + e);
		} finally {
			dataLock.unlock();
		}
		Logger.debug("Pkg#InstalledGamesManager end initPropertiesForInstalledGames");
	}

	/**
	 * new_game_source is carried on the request and read back in onRequestError, where the value 1
	 * suppresses the load-failure broadcast. The alarm path passes 0.
	 */
	public  void requestGameList(String gameIdInfoPackages, int UPDATE_TYPE_FLAG, int newGameSource) {
		Request request = ApiRequests.getGameIdForPkg(gameIdInfoPackages, UPDATE_TYPE_FLAG);
		request.put("new_game_source", newGameSource);
        app.getNetRequester().execute(request, this);
    }

	void saveGameListStat(StringBuilder sb) {

		Logger.debug("Pkg#InstalledGamesManager start addStatForInstalledGames");
		
		// Ends the stat string with two backticks. If any underscore exists, the last character is
		// overwritten, so a_b_ becomes a_b``; otherwise xy becomes xy``.
		if (sb.lastIndexOf("_") != -1) {
			sb.setCharAt(sb.length() - 1, '`');	
			sb.append('`');
		} else {
			sb.append("``");
		}

		String stat = sb.toString();

		SharedPreferences pre = app.getPrefs();
		final String PREF_GAMELIST = "pref_gamelist";
		String preGameListStr = pre.getString(PREF_GAMELIST, null);
		// The stat is recorded only when its hash differs from the stored copy, so an unchanged
		// game list is reported once.
		if (preGameListStr == null || preGameListStr.hashCode() != stat.hashCode()) {
			pre.edit().putString(PREF_GAMELIST, stat).commit();
			StatisticsManager.getInstance().addStat(stat);
		}

		Logger.debug("Pkg#InstalledGamesManager end addStatForInstalledGames");
	}

	final void notifyPushServiceStart() {
		app.getPrefs().edit().putLong("pre_key_client_start_up_last_time",
				new Date().getTime()).commit();
        Intent intent = new Intent();
        intent.setAction("cn.lanvitor.notifications.push.start.service");
        app.sendBroadcast(intent);
    }

	/**
	 * Returns the update type and fills jsonArray with the packages to look up. When the timestamp
	 * stored under key is younger than the stored effective time, only packages without a record
	 * are added: a last update at now minus 3,600,000 ms with an effective time of 86,400,000 ms
	 * gives an incremental pass. Otherwise, including when key is absent, every scanned package is
	 * added with INITIAL_VALUE. If key exists but the effective-time entry does not, getLong
	 * throws and the caller logs the exception.
	 */
	private int fillInstalledGameArray(JSONObject gameIdInfo, JSONArray jsonArray, String key, long now)
			throws JSONException {
        
		int UPDATE_TYPE_FLAG;
        if (gameIdInfo.has(key)
                && (now - gameIdInfo.getLong(key)) < gameIdInfo
						.getLong(GameIdByPackageOperation.GIDS_EFFECTIVE_TIME_KEY)) {
			UPDATE_TYPE_FLAG = GameIdByPackageOperation.UPDATE_TYPE_FLAG;
			for (InstalledGameInfo gi : (ArrayList<InstalledGameInfo>) installedGameList) {
				if (!gameIdInfo.has(gi.packageName)) {
					JSONObject installedGameJson = AppUtils.buildInstalledGameJson(gi);
					jsonArray.put(installedGameJson);
				}
			}
        } else {
        	UPDATE_TYPE_FLAG = GameIdByPackageOperation.INITIAL_VALUE;
            for (InstalledGameInfo gi : (ArrayList<InstalledGameInfo>) installedGameList) {
				JSONObject installedGameJson = AppUtils.buildInstalledGameJson(gi);
				jsonArray.put(installedGameJson);
			}
        }
		return UPDATE_TYPE_FLAG;
	}

    /**
     * Writes the record inline when dataLock is free. If another thread holds the lock, the write
     * is queued as an AddGameInfoTask that waits on a worker thread, so the caller never blocks.
     * Only the stored JSON changes, not gameInfoList or gameInfoMap.
     */
    public void addGameInfo(String packageName, int gameId, String gameName) {
        try {
            JSONObject gameInfoJson = new JSONObject();
            gameInfoJson.put("game_id", gameId);
            gameInfoJson.put("game_name", gameName);

            if (dataLock.tryLock()) {
                try {
                    saveGameIdInfo(packageName, gameInfoJson);
                } finally {
                    dataLock.unlock();
                }
                return;
            }

            TaskExecutor.execute(new AddGameInfoTask(this, packageName, gameInfoJson));
        } catch (Exception e) {
            Logger.error("Pkg#InstalledGamesManager addGameInfoJsonToCollection Exception:" + e);
        }
    }

    /**
     * Replaces any entry for the same package, so the list holds one object per package. When the
     * collections were never restored it does nothing, not even the broadcast.
     */
    public void updateGameInfo(InstalledGameInfo gi) {
        if (gameInfoList == null || gameInfoMap == null) return;

        if (gameInfoMap.containsKey(gi.packageName)) {
            gameInfoList.remove(gameInfoMap.get(gi.packageName));
        }
        gameInfoList.add(gi);
        gameInfoMap.put(gi.packageName, gi);

        BackProcMessenger.sendParcelable(
                EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), null);
    }

    /**
     * Reads, changes and rewrites the whole stored object, replacing any existing record for the
     * package. addGameInfo and AddGameInfoTask call it under dataLock, so two of these writes
     * cannot overwrite each other's changes.
     */
    void saveGameIdInfo(String packageName, JSONObject jo) throws JSONException {
        // Add into preference.
        JSONObject gameIdInfo =
                new JSONObject(app.getPrefs().getString("pref_game_id_info", "{}"));
        gameIdInfo.put(packageName, jo);
        app.getPrefs().edit().putString("pref_game_id_info", gameIdInfo.toString()).commit();
    }

    @Override
    public boolean canTrigger(int what) {
        // Uses a 24-hour interval (86,400,000 ms) for alarm 1001 and a 5-minute one (300,000 ms)
        // for 1007, each measured against its named preference timestamp. Any other id returns
        // false.
        boolean canTrigger = false;
        switch (what) {
            case 1001:
                canTrigger = AlarmTimeUtil.isExpiredFromPref(
                        "pref_game_list_last_update_time", 0L, 86400000L);
                Logger.debug("alarm#ALARM_TYPE_GET_GAME_ID_BY_PKG:" + canTrigger);
                break;
            case 1007:
                canTrigger = AlarmTimeUtil.isExpiredFromPref(
                        "pref_game_info_last_update_time", 0L, 300000L);
                Logger.debug("alarm#ALARM_TYPE_UPDATE_AND_INFOS:" + canTrigger);
                break;
        }
        return canTrigger;
    }

    @Override
    public void trigger(int what) {
        switch (what) {
            case 1001:
                Logger.debug("handleAlarmEvent>>NineGameAlarmManager.ALARM_TYPE_GET_GAME_ID_BY_PKG");
                NetworkState networkState = NetworkUtils.getNetworkState();
                // When offline, a failure is reported only if no game records were ever restored;
                // otherwise the restored ones stay in use.
                if (networkState == NetworkState.UNAVAILABLE) {
                    if (gameInfoList == null) {
                        onGameIdLoadFailed();
                    }
                } else {
                    // The success flag is set before the request is sent; onGameIdLoadFailed can
                    // reset it if the request later fails.
                    app.getPrefs().edit().putBoolean("get_gameid_success", true).commit();
                    initPropertiesFromPrefs();
                }
                break;
            case 1007:
                Logger.debug("handleAlarmEvent>>NineGameAlarmManager.ALARM_TYPE_UPDATE_AND_INFOS");

                NetworkState networkState2 = NetworkUtils.getNetworkState();
                // Game info is requested only when online and once the account SDK is ready.
                // Otherwise, if there are no records and no recorded id success, the id lookup of
                // alarm 1001 runs directly.
                if (networkState2 != NetworkState.UNAVAILABLE && AccountGlobals.sdkReady) {
                    requestGameInfoUpdate(null, null);
                    break;
                }

                if (gameInfoList == null || gameInfoList.size() == 0) {
                    boolean getIdSuccess = app.getPrefs().getBoolean("get_gameid_success", false);
                    if (!getIdSuccess) {
                        trigger(1001);
                    }
                }
                break;
        }
    }

	public  void requestGameInfoUpdate(JSONArray instGids, JSONArray instUpdateList) {
		try {
			dataLock.lock();

			// Without explicit ids, the ids of the restored records are used, skipping any that
			// are not above zero.
			if (instGids == null && gameInfoList != null && gameInfoList.size() > 0) {
				instGids = new JSONArray();
				for (Object obj : gameInfoList) {
					InstalledGameInfo gi = (InstalledGameInfo) obj;
					if (gi.gameId > 0) {
						instGids.put(gi.gameId);
					}
				}
			}
			
			JSONArray instatllUpdateList = buildGameInfoArray();
		    if (instGids != null && instGids.length() > 0) {
		        long preUpdateTime = ShareHelper.getGameInfoUpdateTime(app);
			    app.getNetRequester().execute(
			            ApiRequests.getCombinedBatch1002(instGids.toString(), instatllUpdateList.toString(), preUpdateTime), this);
			    // This timestamp is the one that alarm 1007's expiry check reads, and it is
			    // updated only when a request was actually sent.
			    app.getPrefs().edit()
			                  .putLong("pref_game_info_last_update_time", System.currentTimeMillis()).commit();
            }

        } catch (Exception e) {
			Logger.error(e);
		} finally {
			dataLock.unlock();
		}
	}

	/**
	 * Returns early when offline or when no records exist. The request is sent only if at least
	 * one record has a positive game id.
	 */
	public  void runUpgradeListTasks() {
		NetworkState networkState = NetworkUtils.getNetworkState();
		if (networkState == NetworkState.UNAVAILABLE) { 
			return;
		}
		
		if (gameInfoList == null || gameInfoList.size() == 0) {
			return;
		}
		
		try {
			dataLock.lock();
			
			JSONArray gameInfoArray = buildGameInfoArray();

	        if (gameInfoArray.length() > 0) {
			    Request upgradeListRequest = ApiRequests.getUpdatableApps(
			            gameInfoArray.toString());
				app.getNetRequester().execute(upgradeListRequest, this);
			}
        } catch (Exception e) {
			Logger.error("Pkg#InstalledGamesManager runUpgradeListTasks Exception:" + e);
		} finally {
			dataLock.unlock();
		}
	}

	/**
	 * Returns null, not an empty array, when no records exist. Each record with a positive game id
	 * adds its package, version code, id and md5 (as ch); the md5 is computed once and cached on
	 * the record.
	 */
	private JSONArray buildGameInfoArray() throws JSONException {
		if (gameInfoList == null || gameInfoList.size() <= 0) {
			return null;
		}
		
		JSONArray gameInfoArray = new JSONArray();
        for (Object obj : gameInfoList) {
        	InstalledGameInfo gi = (InstalledGameInfo) obj;
            if (gi.gameId > 0) {
			    JSONObject gameInfoJson = new JSONObject();
			    gameInfoJson.put("pkgName", gi.packageName);
			    gameInfoJson.put("versionCode", gi.versionCode);
                gameInfoJson.put("gameId", gi.gameId);
                if (gi.md5 == null) {
                	gi.computeMd5();
                }
                gameInfoJson.put("ch", gi.md5);
                gameInfoArray.put(gameInfoJson);
            }
        }
		return gameInfoArray;
	}
	
	public Map getGameInfoMap() {
		return gameInfoMap;
	}
	
	/**
	 * Returns the removed game record, or null when the package had none. If the game collections
	 * were never restored it returns without broadcasting; otherwise a change notice is sent even
	 * when nothing was removed.
	 */
	public InstalledGameInfo removeGameInfo(String packageName) {
		InstalledGameInfo gi = null;
		// A package without a game id is only in the scan collections.
		installedGameList.remove(packageInfoMap.remove(packageName));
		if (gameInfoList == null || gameInfoMap == null) {
			return null;
		}
		
		gi = (InstalledGameInfo) gameInfoMap.remove(packageName);
		if (gi != null) {
			gameInfoList.remove(gi);
			gameInfoMap.remove(gi.packageName);	
			installedGameList.remove(gi);
			packageInfoMap.remove(gi.packageName);
		}	
		BackProcMessenger.sendParcelable(EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), null);
		
		return gi;
	}

    @Override
    public void onRequestFinished(Request r, Bundle resultData) {
        // Results for types 1002, 1201 and 1401 are processed on TaskExecutor workers, and each
        // task receives this manager. Types other than these and 8001 are ignored.
        switch (r.getRequestType()) {
            case 1002:
				TaskExecutor.execute(new GameInfoResultTask(this, resultData));
                break;
            case 1201:
				TaskExecutor.execute(new GameUpdateInfoTask(this, resultData));
                break;
            case 1401:
				TaskExecutor.execute(new GameIdByPkgTask(this, resultData, r));
                break;
            case 8001:
                // Saving the hash here, after the server accepted the upload, is what lets
                // uploadAppList skip an unchanged list next time.
                if (appListData != null && !TextUtils.isEmpty(appListData[1])) {
                   app.getPrefs().edit().putInt("pre_key_app_list_hashcode",
                           appListData[1].hashCode()).commit();
                    appListData = null;
                }
               break;
        }
    }

	@Override
	public void onRequestError(Request request, Bundle resultData, int errId, int errDetailCode) {
		switch (request.getRequestType()) {
			case 1401:
				// Only game id lookups report failures, and only when the request's
				// new_game_source is not 1 and no record was ever restored.
				boolean startGame = request.getInt("new_game_source") == 1;
			    if (!startGame && gameInfoList == null) {
                    onGameIdLoadFailed();
				}
				break;
		}
	}

    /**
     * Clears the success flag that lets alarm 1007 retry the id lookup, and tells other processes
     * that the load failed.
     */
    private void onGameIdLoadFailed() {
        app.getPrefs().edit().putBoolean("get_gameid_success", false).commit();
        BackProcMessenger.sendParcelable(
                EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD.ordinal(), null);
    }

	/**
	 * Reshapes a server list {data:[{packageName, gameId, gameName}]} into the stored format,
	 * keyed by package name with game_id and game_name. game_id is kept as a string, which
	 * applyGameIdInfo's getInt still reads when it is numeric. A parse error stops the loop and
	 * returns the entries converted so far.
	 */
	JSONObject convertGameIdArrayToKeyValue(JSONObject jo) {
		JSONObject installedInfos = new JSONObject();
		try {
            JSONArray apps = jo.getJSONArray("data");
            for (int g = 0; g < apps.length(); g++) {
				JSONObject gi = new JSONObject();
                gi.put("game_id", apps.getJSONObject(g).getString("gameId"));
                if (apps.getJSONObject(g).has("gameName")) {
					gi.put("game_name", apps.getJSONObject(g).getString("gameName"));
				}
                installedInfos.put(apps.getJSONObject(g).getString("packageName"), gi);
				
            }
        } catch (JSONException e) {
			Logger.error("Pkg#InstalledGamesManager convertGameIdArrayToKeyValueObject get JSONException:" + e);
		}
		
		return installedInfos;
	}

    @Override
    public boolean handle(NotifyCommand cmd) {
        // Notification commands always force an app-list upload, bypassing the hash check, and
        // return false.
        uploadAppList(true);
        return false;
    }

	/**
	 * Adds to the scan collections only, not to the game records. The list is not checked for
	 * duplicates, so adding a package twice leaves two list entries while the map keeps the later
	 * one.
	 */
	public void putInstalledGame(String packageName, InstalledGameInfo installedGameInfo) {
		if (installedGameList == null || packageInfoMap == null) {
			return;
		}

		installedGameList.add(installedGameInfo);
		packageInfoMap.put(packageName, installedGameInfo);
	}

	/**
	 * The count is always sent, as 0 for a null list, while the has-upgrades event needs a
	 * non-empty one.
	 */
	final void notifyUpgradeApps(JSONObject newUpgradeApps) {
		if (newUpgradeApps != null && newUpgradeApps.length() > 0) {
			BackProcMessenger.sendParcelable(EventType.HAS_UPGRADE_APP_LIST.ordinal(), null);
        }

        int upgradeCount = countUpgradableApps(newUpgradeApps);
        BackProcMessenger.sendInt(EventType.UPDATE_UPGRADE_APP_COUNT.ordinal(), upgradeCount);
    }

    /**
     * Counts the upgradable packages minus the ignored ones that appear in the list: 5 entries and
     * 3 ignored packages, 2 of them listed, gives 3. Empty or null input returns 0 without
     * querying the database.
     */
    public static int countUpgradableApps(JSONObject upgradableApps) {
        int count = upgradableApps == null ? 0 : upgradableApps.length();
        if (count == 0) {
            return 0;
        }

        IgnoreUpgradeDao dao = DaoFactory.getDao(IgnoreUpgradeDao.class);
        List<String> ignored = dao.getIgnoredUpgrades();
        if (ignored != null && ignored.size() > 0) {
            for (String packageName : ignored) {
                if (upgradableApps.has(packageName)) {
                    count--;
                }
            }
        }

        return count;
    }
}
