// Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Sina Weibo Android SDK (not
// available as a Maven artifact). Compile-only: holds just the member the app reads.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
