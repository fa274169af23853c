/*
 * Posts the install paths from the request and turns the reply into a list of Packet objects.
 * execute sends the "datapkgInstallPaths" string as a single POST form parameter through
 * CacheDataOperation. parsePackets reads the "datapkgApkpkgs" array straight from the raw body,
 * with no ApiResponse envelope check. On a JSONException the list is still returned under
 * "data_package_infos", holding the packets parsed so far, instead of an error.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPackageListHandler implements cn.lanvitor.lib.datadroid.e.Operation {

	/**
	 * Fills the leading %s of the debug messages in execute.
	 */
	private static final String TAG = "Pkg#";

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.lanvitor.lib.datadroid.b.ConnectionException {
		String api = request.getPath();
		String uri = RequestHelper.buildUrl(context, api);

		Logger.debug("%s execute pkg path : " + request.getString("datapkgInstallPaths"), TAG);

		HashMap<String, String> params = new HashMap<String, String>(0);
		params.put("datapkgInstallPaths",
				request.getString("datapkgInstallPaths"));

		CacheDataOperation cacheOperation = new CacheDataOperation(context,
				uri, request);
		// Sent by POST and not retried. (The connection class signs no request, so no signing
		// flag is set.)
		cacheOperation.setRetryable(false);
		cacheOperation.setParameters(params);
		cacheOperation.setMethod(cn.lanvitor.lib.datadroid.d.Method.POST);
		cn.lanvitor.lib.datadroid.d.ConnectionResult response = cacheOperation.execute();
		Logger.debug("%s execute result body : " + response.body, TAG);

		return parsePackets(response.body);
	}
	
	/**
	 * 解析游戏数据信息包
	 */
	private Bundle parsePackets(String data) {
		ArrayList<Packet> tempPackets = new ArrayList<Packet>(0);
		try {
			// A body that is not a JSON object or lacks "datapkgApkpkgs" throws JSONException
			// here, which ends in an empty list.
			JSONArray dataPkgApkpkgs = new JSONObject(data)
					.getJSONArray("datapkgApkpkgs");
			for (int i = 0; i < dataPkgApkpkgs.length(); i++) {
				// Each array element must be a JSON object, because the cast throws
				// ClassCastException otherwise.
				JSONObject object = (JSONObject) dataPkgApkpkgs.get(i);
				// Every field is optional: an absent key keeps the default of 0 or an empty
				// string. For example, an entry holding only "gameId": 7 becomes a Packet with
				// gameId 7, apkpkgId 0 and empty names and paths.
				int apkpkgId = 0;
				if (object.has("apkpkgId")) {
					apkpkgId = object.getInt("apkpkgId");
				}
				int gameId = 0;
				if (object.has("gameId")) {
					gameId = object.getInt("gameId");
				} 
				String apkpkgName = "";
				if (object.has("apkpkgName")) {
					apkpkgName = object.getString("apkpkgName");
				}
				String gameName = "";
				if (object.has("gameName")) {
					gameName = object.getString("gameName");
				}
				String datapkgRootEntries = "";
				if (object.has("datapkgRootEntries")) {
					datapkgRootEntries = object.getString("datapkgRootEntries");
				}
				String datapkgInstallPath = "";
				if (object.has("datapkgInstallPath")) {
					datapkgInstallPath = object.getString("datapkgInstallPath");
				}
				String logoPath = "";
				if (object.has("logoImagePath")) {
					logoPath = object.getString("logoImagePath");
				}
				int datapkgFileSize = 0;
				if (object.has("datapkgFileSize")) {
					datapkgFileSize = object.getInt("datapkgFileSize");
				}

				Packet packet = new Packet(apkpkgId, gameId, apkpkgName, gameName,
						datapkgRootEntries, datapkgInstallPath, logoPath,
						datapkgFileSize);
				tempPackets.add(packet);
			}
		} catch (JSONException e) {
			// Entries parsed before the failure stay in the list, so a bad entry partway through
			// truncates the result rather than emptying it.
			Logger.error(e);
		}

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("data_package_infos", tempPackets);

		return bundle;
	}

}
