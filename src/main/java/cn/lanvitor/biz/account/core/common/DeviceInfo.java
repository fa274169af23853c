/*
 * Holds device details in static fields set when the class loads; deviceId reads
 * AccountGlobals.context at that moment, so that context must be set before DeviceInfo is first
 * used.
 */
package cn.lanvitor.biz.account.core.common;

import android.os.Build;

import cn.lanvitor.biz.account.core.util.DeviceUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;

public final class DeviceInfo {

	/**
	 * 设备 Token
	 */
	public static String deviceToken = "";
	/**
	 * 设备 id
	 */
	public static String deviceId = DeviceUtils.getDeviceId(AccountGlobals.context);

	/**
	 * For example, SDK 19, manufacturer M and release 4.4 give "API Level-19 - M-4.4".
	 */
	public static final String osVersion = "API Level-"+ Build.VERSION.SDK + " - "
			+ Build.MANUFACTURER  + "-" + Build.VERSION.RELEASE ;
	public static final String deviceModel = Build.MODEL;
}
