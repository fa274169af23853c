/*
 * Response handler that calls the host's doFollow after a successful response, unless the response
 * body carries a code other than 1.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.account.common.BaseResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.lib.json.JsonUtils;

import org.json.JSONObject;

class UnfollowCallback extends BaseResponseHandler {
    final GameDetailNativePage host;

    UnfollowCallback(GameDetailNativePage host, PromptParams prompt) {
        super(prompt);
        this.host = host;
    }

    @Override
    public void onResponse(boolean successed, String message, JSONObject bizObject) {
        if (successed) {
            // A missing code reads as -1, so doFollow is not called; a successful response with no
            // body at all still calls doFollow.
            if (bizObject != null) {
                int rc = JsonUtils.getInt(bizObject, "code", -1);

                if (rc == 1) {
                    host.doFollow();
                }
            } else {
                host.doFollow();
            }
        }
    }
}
