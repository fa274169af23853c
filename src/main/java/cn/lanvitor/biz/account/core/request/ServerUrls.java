package cn.lanvitor.biz.account.core.request;

import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;

/**
 * 所有的server地址
 */
public class ServerUrls {

	/** SdkServer基础域名*/
	private static String baseUrl = null;

	/**
	 * 获取服务器基础地址
	 *
	 * @return base domain
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * 设置服务器基础地址
	 */
	public static void setHost(String host) {
		if (!StringUtils.isEmpty(host)) {
			//assert: host != null && host isn't Empty
			baseUrl = "http://" + host + "/account/client";
		}
	}

	/**
	 * 获取基于业务ID(除了前缀)的url
	 * <ul>
	 * 如果相应的url没有在缓存中，则使用默认的值 getBaseUrl();
	 * </ul>
	 *
	 * @param serviceId - 业务ID
	 * @return 基于业务ID(除了前缀)的URL
	 */
	public static String getServiceUrl(String serviceId) {
		final String url = (String) AccountGlobals.cache.get(serviceId);
		return StringUtils.isNotEmpty(url) ? "http://" + url : baseUrl;
	}

	/**
	 * 获取基于业务ID(包括前缀)的url
	 * <ul>
	 * 如果相应的url没有在缓存中，则使用默认的值 getBaseUrl();
	 * </ul>
	 *
	 * @param serviceId - 业务ID
	 * @return 基于业务ID前缀的URL
	 */
	public static String getUrlByPrefix(String serviceId) {
		return (serviceId != null) && serviceId.length() > 0 ? getServiceUrl(serviceId.substring(0, serviceId.indexOf("."))) : null;
	}
}
