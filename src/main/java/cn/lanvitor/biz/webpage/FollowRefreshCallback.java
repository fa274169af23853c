/*
 * Follows the same flow as FollowCallback: a successful response makes the host page call
 * followGame, and a failed one is left unhandled by this class.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

import org.json.JSONObject;

class FollowRefreshCallback extends JsonResponseHandler {
    final GameDetailNativePage host;

    FollowRefreshCallback(GameDetailNativePage host, PromptParams prompt) {
        super(prompt);
        this.host = host;
    }

    @Override
    public void handleResponse(boolean successed, String message, JSONObject bizObject) {
        if (successed) {
            host.followGame();
        }
    }
}
