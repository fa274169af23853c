/*
 * Forwards a call from a web page to the URL it names: the page and data JSON carried in the
 * request are put into the client request, which is sent through a cache-backed connection, and
 * the raw reply body is returned unparsed under responseKey.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5DataApiOperation implements Operation
{

	public static String responseKey = "response";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException
	{
		String url = request.getString("url");
		Logger.debug("%s H5DataApiOperation url: %s", "DataApi#", url);

		// Without a url nothing is sent and the caller gets null rather than a Bundle.
		if (null == url)
		{
			return null;
		}

		String data = request.getString("data");
		String page = request.getString("page");

		ApiRequest apiReq = RequestHelper.getClient(context);
		try
		{
			// These steps run in order inside one try, so a page string that fails to parse skips
			// the data and the imei extra, yet the request is still sent.
			apiReq.setPageObject(new JSONObject(page));
			// The data kind is chosen by its first character: "[" becomes the data array, "{" the
			// data object, and anything else leaves data unset.
			if (data.startsWith("["))
			{
				apiReq.setDataArray(new JSONArray(data));
			} else if (data.startsWith("{"))
			{
				apiReq.setData(new JSONObject(data));
			}
			apiReq.putExtra("imei", AppUtils.getImei(context));

		} catch (JSONException e)
		{

			Logger.error(e);
		}

		Logger.debug("%s H5DataApiOperation execute body : " + apiReq.toString(),
				"DataApi#");

		CacheDataOperation cache = new CacheDataOperation(context, url, request);
		cache.setGzipEnabled(true);
		cache.setFollowRedirects(true);
		cache.setPostText(apiReq.toString());

		cn.lanvitor.lib.datadroid.d.ConnectionResult resp = cache.execute();
		Logger.debug("DataApi# H5DataApiOperation execute result body : " + resp.body);
		return wrapResponse(resp.body);
	}

	private Bundle wrapResponse(String body)
	{
		Bundle resp = new Bundle();
		resp.putString(responseKey, body);
		return resp;
	}

}
