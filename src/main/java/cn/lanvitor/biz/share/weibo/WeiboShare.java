/*
 * Holds the Weibo SDK single sign-on handler and share API in static fields and forwards activity
 * results to the handler.
 */
package cn.lanvitor.biz.share.weibo;

import android.content.Intent;

import cn.lanvitor.biz.share.base.ShareListener;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboShare extends ShareListener {
	public static boolean initialized = false;
	public static SsoHandler ssoHandler;

	public static IWeiboShareAPI weiboApi;
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before a handler is set, results are dropped.
		if (ssoHandler != null) {
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
       }
	}
}
