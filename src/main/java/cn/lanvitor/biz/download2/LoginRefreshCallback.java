/*
 * Login callback for the profile area of UserCenterHeader. After a successful login it redraws the
 * header's avatar and name; a failed login changes nothing.
 */
package cn.lanvitor.biz.download2;

import org.json.JSONObject;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

class LoginRefreshCallback extends JsonResponseHandler {
    final UserCenterHeader owner;
    
    LoginRefreshCallback(UserCenterHeader owner, PromptParams params) {
        super(params);
        this.owner = owner;
    }

    @Override
    public void handleResponse(boolean success, String message, JSONObject data) {
        if (success) {
            owner.refreshUserInfo();
        }
    }
}
