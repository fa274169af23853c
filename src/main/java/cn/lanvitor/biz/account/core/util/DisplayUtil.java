/*
 * Reads screen size in pixels and orientation from the resources of the shared
 * AccountGlobals.context, which must be set before any call.
 */
package cn.lanvitor.biz.account.core.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.lanvitor.biz.account.state.AccountGlobals;

public class DisplayUtil {

	public static int getScreenWidth() {
		DisplayMetrics dm = AccountGlobals.context
				.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight() {
		DisplayMetrics dm = AccountGlobals.context
				.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	/**
	 * Only ORIENTATION_PORTRAIT gives true; landscape and undefined give false.
	 */
	public static boolean isPortrait(){
		boolean b = false;

		Configuration config = AccountGlobals.context
				.getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			b = true; // 竖屏
		}

		return b;
	}

}
