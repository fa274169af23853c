// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI of the Sina Weibo Android SDK (not
// available as a Maven artifact). Compile-only: holds just the member the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
