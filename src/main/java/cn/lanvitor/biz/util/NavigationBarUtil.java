/*
 * Hides the navigation bar, but only on devices that hasSmartBar reports as having one. That check
 * calls a no-argument hasSmartBar method on android.os.Build by reflection and falls back to the
 * device name when the call fails. Hiding looks up setSystemUiVisibility and the
 * SYSTEM_UI_FLAG_HIDE_NAVIGATION constant by reflection, applies the flag to the given view, and
 * only logs failures.
 */
package cn.lanvitor.biz.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.lanvitor.module.debug.Logger;

/**
 * 导航栏管理类
 */
public class NavigationBarUtil
{
	public static void hideNavigationBar(View decorView) {
		if(hasSmartBar()) {
			try {
				final String METHOD_NAME = "setSystemUiVisibility";
				Method method = View.class.getMethod(METHOD_NAME, int.class);
				final String METHOD_ARGS = "SYSTEM_UI_FLAG_HIDE_NAVIGATION";
				Field field = View.class.getField(METHOD_ARGS);
				Object value = null;
				try {
					value = field.get(null);
				} catch (Exception e) {
					Logger.error(e);
				}
				method.invoke(decorView, value);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * 判断手机设备是否存在SmartBar
	 */
	public static boolean hasSmartBar() {
		final String USE_SMARTBAR_METHOD = "hasSmartBar", MX_DEVICE_NAME = "mx2", MX_DEVICE_NAME_2 = "mx", MX_DEVICE_NAME_3 = "m9";
		boolean hasSmartBar = false;
		try {
			Class<?> defaultClass = Class.forName("android.os.Build");
			Method method = defaultClass.getMethod(USE_SMARTBAR_METHOD);
			hasSmartBar = (Boolean) method.invoke(defaultClass);
		} catch(Exception e) {
			// Fallback: true when Build.DEVICE is "mx2", "mx" or "m9", false for any other name.
			hasSmartBar = android.os.Build.DEVICE.equals(MX_DEVICE_NAME) ? true
					: !android.os.Build.DEVICE.equals(MX_DEVICE_NAME_2)
							&& !android.os.Build.DEVICE.equals(MX_DEVICE_NAME_3) ? false : true;
		}
		return hasSmartBar;
	}
}
