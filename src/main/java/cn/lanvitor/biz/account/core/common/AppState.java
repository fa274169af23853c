package cn.lanvitor.biz.account.core.common;

/**
 * App 内部通讯状态值的传递
 */
public class AppState {

	/**
	 * 用户 id
	 */
	public static String userId = "";
}
