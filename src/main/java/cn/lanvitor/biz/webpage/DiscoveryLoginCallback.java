/*
 * Receives the login result for a gated discovery item, passing the prompt parameters to
 * JsonResponseHandler and opening the stored item through the listener's page only when the result
 * flag is true.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

import org.json.JSONObject;

class DiscoveryLoginCallback extends JsonResponseHandler
{
	final DiscoveryItemClickListener listener;
	final DiscoveryItem item;
	
	DiscoveryLoginCallback(DiscoveryItemClickListener listener, PromptParams promptParams, DiscoveryItem item) {
		super(promptParams);
		this.listener = listener;
		this.item = item;
	}

	@Override
	public void handleResponse(boolean flag, String message, JSONObject object)
	{
		if (flag)
		{
			listener.page.openItem(this.item);
		}

	}

}
