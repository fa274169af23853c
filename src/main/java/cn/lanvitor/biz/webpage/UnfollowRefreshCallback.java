/*
 * Response handler that calls the host page's unfollowGame only when the server reports success; a
 * failed response triggers nothing in this class.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

import org.json.JSONObject;

class UnfollowRefreshCallback extends JsonResponseHandler {
    final GameDetailNativePage host;

    UnfollowRefreshCallback(GameDetailNativePage host, PromptParams prompt) {
        super(prompt);
        this.host = host;
    }

    @Override
    public void handleResponse(boolean successed, String message, JSONObject bizObject) {
        if (successed) {
            host.unfollowGame();
        }
    }
}
