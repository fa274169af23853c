/*
 * Keeps named boolean flags in one static map shared across the process; setFlag stores or
 * overwrites a value and isFlag reads it back.
 */
package cn.lanvitor.biz.account.core.common;

import java.util.concurrent.ConcurrentHashMap;

import cn.lanvitor.biz.account.core.util.StringUtils;

/**
 * 特性标记，用于维护状态属性
 */
public class FeatureFlags {

	private static ConcurrentHashMap flags = new ConcurrentHashMap();
	/**
	 * 设置状态标记
	 */
	public static synchronized void setFlag(String key,boolean value){
		flags.put(key, value);
	}

	/**
	 * 获取状态标记
	 */
	public static synchronized boolean isFlag(String key){
		// A null or empty key, or a key never set, reads as false.
		if (StringUtils.isNotEmpty(key)){
			if (flags.containsKey(key)) {
				return (boolean) flags.get(key);
			}
		}
		return false;
	}
}
