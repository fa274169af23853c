/*
 * Receives Weibo share responses for MainActivity; onResponse switches on the error code, but its
 * only case, default, returns without acting.
 */
package cn.lanvitor.activity;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

class WeiboResponseHandler implements IWeiboHandler.Response {

    final MainActivity activity;

    WeiboResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            default:
                return;
        }
    }
}
