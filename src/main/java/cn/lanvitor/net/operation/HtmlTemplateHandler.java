/*
 * Fetches template data for a platform and hands back the raw reply body unparsed. The platform
 * value is read from the Request under the "tv" key and sent as a parameter of the same name. The
 * body is stored under "htmlTemplateInfos".
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;

import java.util.HashMap;

public class HtmlTemplateHandler implements cn.lanvitor.lib.datadroid.e.Operation {
	
	/**
	 * Serves both as the Request key that is read and as the parameter name that is sent, so
	 * changing it changes both. The fields are public static and not final, so other code can
	 * reassign them.
	 */
	public static String platformKey = "tv";
    public static String htmlTemplateKey = "htmlTemplateInfos";

    @Override
    public Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException {
    	String api = request.getPath();
    	String url = RequestHelper.buildUrl(context, api, 1);
    	CacheDataOperation operateion = new CacheDataOperation(context, url, request);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(platformKey, request.getString(platformKey));
		operateion.setParameters(params);
		cn.lanvitor.lib.datadroid.d.ConnectionResult response = operateion.execute();
		// No success check is made, so whatever body came back, even an error payload, is stored
		// as is.
		Bundle bundle = bundleHtmlTemplate(response.body);
		
		return bundle;
	}
    
    private Bundle bundleHtmlTemplate(String data){
    	Bundle bundle = new Bundle();
		bundle.putString(htmlTemplateKey, data);
		
		return bundle;
    }

}
