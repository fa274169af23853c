/*
 * Queries for version information and returns the raw reply body. The API version and version code
 * are read from the Request under "api_version" and "vc" and sent as parameters of the same names.
 * The body is stored unparsed under "newVersionInfos".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class NewVersionHandler implements cn.lanvitor.lib.datadroid.e.Operation {
	
	/**
	 * Each key names both the Request entry that is read and the parameter that is sent.
	 */
	public static String apiVersionKey = "api_version";
	public static String versionCodeKey = "vc";
    public static String newVersionKey = "newVersionInfos";

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
    	String api = request.getPath();
    	String url = RequestHelper.buildUrl(context, api, 1);
    	CacheDataOperation operateion = new CacheDataOperation(context, url, request);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(apiVersionKey, request.getString(apiVersionKey));
		params.put(versionCodeKey, request.getString(versionCodeKey));
		operateion.setParameters(params);
		cn.lanvitor.lib.datadroid.d.ConnectionResult response = operateion.execute();
		// No success check is made, so any body, including an error reply, is stored as is.
		Bundle bundle = bundleNewVersion(response.body);
		
		return bundle;
	}
    
    private Bundle bundleNewVersion(String data){
    	Bundle bundle = new Bundle();
		bundle.putString(NewVersionHandler.newVersionKey, data);
		
		return bundle;
    }

}
