/*
 * Login callback for the posts entry of UserCenterHeader. The prompt settings go to
 * JsonResponseHandler, and only a successful login opens the owner's posts page; a failure does
 * nothing.
 */
package cn.lanvitor.biz.download2;

import org.json.JSONObject;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

class LoginPostsCallback extends JsonResponseHandler {
    final UserCenterHeader owner;
    
    LoginPostsCallback(UserCenterHeader owner, PromptParams params) {
        super(params);
        this.owner = owner;
    }

    @Override
    public void handleResponse(boolean success, String message, JSONObject data) {
        if (success) {
            owner.openMyPosts();
        }
    }
}
