/*
 * Declares a single toJson method for types that can render themselves as a JSONObject.
 */
package cn.lanvitor.biz.account.core.common;

import org.json.JSONObject;

public interface JsonSerializable {
	/**
	 * 将对象转换成一个JSON结构
	 *
	 * @return JSON结构
	 */
	JSONObject toJson();
}
