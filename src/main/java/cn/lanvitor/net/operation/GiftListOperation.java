/*
 * Requests the gift list using the client's base request with no extra data, then maps the reply
 * into a Bundle.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONArray;

public class GiftListOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request rq) throws ConnectionException, DataException {
		String url = RequestHelper.buildUrl(rq.getPath());

		CacheDataOperation cache = new CacheDataOperation(context, url, rq);
		cache.setGzipEnabled(true);
		cache.setFollowRedirects(true);

		ApiRequest client = RequestHelper.getClient(context);

		Logger.debug("%s GiftListGotOperation execute body: %s", "Gift#", client);

		// The client's text is the whole request body; no data array is set on it, unlike the
		// batched operations in this package.
		cache.setPostText(client.toString());
		cn.lanvitor.lib.datadroid.d.ConnectionResult resp = cache.execute();

		return parseGiftList(resp.body);
	}

	/**
	 * Three outcomes: on success the data, which must be a JSON array, is stored as text under
	 * "data"; code 5000014 is handed back as "code" and "msg" instead of failing; any other reply
	 * throws DataException.
	 */
	private Bundle parseGiftList(String body) throws DataException {
		Bundle bundle = new Bundle();

		ApiResponse rsp = new ApiResponse(body);

		if (rsp.isSuccess()) {
			JSONArray data = (JSONArray) rsp.getData();

			bundle.putString("data", data.toString());
		} else if (5000014 == rsp.getCode()) {
			bundle.putInt("code", rsp.getCode());
			bundle.putString("msg", rsp.getMsg());
		} else {
			throw new DataException();
		}

		return bundle;
	}
}
