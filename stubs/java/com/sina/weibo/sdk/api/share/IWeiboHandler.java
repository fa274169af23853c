// Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler of the Sina Weibo Android SDK (not
// available as a Maven artifact). Compile-only: holds just the member the app calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
