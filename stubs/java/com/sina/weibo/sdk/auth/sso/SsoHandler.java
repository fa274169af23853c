// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Sina Weibo Android SDK (not
// available as a Maven artifact). Compile-only: holds just the member the app calls; the real
// SDK finishes the SSO authorisation here.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
