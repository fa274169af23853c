/*
 * Sends account service requests and always returns a non-null SdkResponse. The static helpers
 * build a RequestParams and serialize it, then call resolveAndPost. resolveAndPost uses the given
 * host, or looks one up from the service-id prefix, and appends "/serviceId". sendWithRetry masks
 * passwords for the log, encodes the body with Codec, posts it through HttpPoster and decodes
 * valid replies into an SdkResponse. Failures become empty responses whose code reflects the
 * network and offline state. The HttpPoster is dropped after every send and recreated lazily.
 */
package cn.lanvitor.biz.account.core.request;

import cn.lanvitor.biz.account.core.common.JsonSerializable;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.network.HttpPoster;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.codec.Codec;
import cn.lanvitor.biz.account.core.util.codec.ResponseChecker;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
 * SDK请求
 * 
 */
public class SdkHttpWorker {

	/**
	 * Set to null at the end of each sendWithRetry and recreated on the next send.
	 */
	private HttpPoster httpClient = null;

	public SdkHttpWorker() {
		httpClient = new HttpPoster();
	}

	/**
	 * extend is passed to RequestParams and controls whether the "ex_" preference entries are
	 * added to the device extras.
	 */
	public static SdkResponse postWithExtras(String host, String serviceId, JsonSerializable data, boolean extend, String agent) {
		RequestParams params = new RequestParams(serviceId, extend, agent);
		params.setData(data);
		SdkHttpWorker httpWorker = new SdkHttpWorker();
		SdkResponse response = httpWorker.resolveAndPost(host, params.toString(), serviceId);
		return response;
	}

	/**
	 * A null host makes resolveAndPost look up the URL from the service id.
	 */
	public static SdkResponse postDefault(String serviceId, JsonSerializable data, String agent) {
		RequestParams params = new RequestParams(serviceId, agent);
		params.setData(data);
		SdkHttpWorker httpWorker = new SdkHttpWorker();
		SdkResponse response = httpWorker.resolveAndPost(null, params.toString(), serviceId);
		return response;
	}

	/**
	 * If jsonStr fails to parse, the request is still sent, with "data" set to "".
	 */
	public static SdkResponse postJson(String host, String serviceId, String jsonStr, String agent) {
		RequestParams params = new RequestParams(serviceId, agent);
		params.setDataJson(jsonStr);
		SdkHttpWorker httpWorker = new SdkHttpWorker();
		SdkResponse response = httpWorker.resolveAndPost(host, params.toString(), serviceId);
		return response;
	}

	public SdkResponse postService(String serviceId, JsonSerializable data, String agent) {
		RequestParams params = new RequestParams(serviceId, agent);
		params.setData(data);
		SdkResponse response = resolveAndPost(null, params.toString(), serviceId);
		return response;
	}

	/**
	 * The lock is per instance, and each static helper creates a new worker, so only calls sharing
	 * an instance (postService) are serialized.
	 */
	private synchronized SdkResponse resolveAndPost(String host, String request, String serviceId) {
		String targetHost;

		// The URL comes from the part of the service id before the first "."; e.g. "user.login"
		// looks up "user" in the cache, or falls back to the base URL.
		if (StringUtils.isEmpty(host)) {
			targetHost = ServerUrls.getUrlByPrefix(serviceId);
		} else {
			targetHost = host;
		}

		String url = targetHost + "/" + serviceId;
		SdkResponse sdkResponse = null;
		// 基本日志内容
		String commonLogInfo = " url=" + url + ",service=" + serviceId;
		String errorLogInfo = commonLogInfo + ",errorMsg=";

		if (!(StringUtils.isEmpty(url))) {
			// true allows one resend; the nested call passes false, so a request is sent at most
			// twice.
			sdkResponse = sendWithRetry(url, request, serviceId, true);
			if (sdkResponse == null) {
				sdkResponse = SdkResponse.createEmpty(serviceId);
			}
		} else {
			sdkResponse = SdkResponse.createEmpty(serviceId);
		}
		return sdkResponse;
	}

	/**
	 * 发送数据到服务器,设置是否需要重试
	 */
	private SdkResponse sendWithRetry(String url, String request, String serviceId, boolean _autoRetry) {
		SdkResponse response;
		String commonLogInfo = " url=" + url + ",service=" + serviceId;
		String errorLogInfo = commonLogInfo + ",errorMsg=";
		int responseCode = 0;
		String logContent = "";
		byte[] responseData = null;
		String responseStr = "";
		// The non-greedy pattern replaces each password value up to its next quote; e.g.
		// {"password":"abc"} is logged as {"password":"*"}.
		if (request.contains("\"password\":\"")) {
			logContent = request.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
		} else {
			logContent = request;
		}
		AccountLogger.debug("SdkHttpWorker", "parsePost", "request:" + commonLogInfo + ",content=" + logContent);
		byte[] requestData = Codec.encode(request);
		if (this.httpClient == null) {
			this.httpClient = new HttpPoster();
		}

		// Every branch assigns response and leaves the labelled block, so all paths reach the
		// empty-response fallback below.
		tag: {
			try {
				responseData = this.httpClient.request(url, requestData);
				responseCode = this.httpClient.getStatusCode();

				// Only data that ResponseChecker accepts is decoded and parsed; everything else
				// goes to the error branches.
				if (ResponseChecker.isValid(responseData)) {
					// 正常的HTTP数据响应；
					responseStr = Codec.decode(responseData);
					// 判断响应内容是否包含密码字段
					if (responseStr.contains("\"password\":\"")) {
						logContent = responseStr.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
					} else {
						logContent = responseStr;
					}
					
					AccountLogger.debug("SdkHttpWorker", "parsePost", "response:" + commonLogInfo + ",content=" + logContent);

					response = new SdkResponse(serviceId, responseStr);
					break tag;
				} else if (responseCode == -4) {
					// 用户主动断开了HTTP连接
					AccountLogger.debug("SdkHttpWorker", "parsePost", "用户主动断开HTTP连接");
					response = SdkResponse.ofFailure(-11, "");
					break tag;
				}
				// 非正常的HTTP数据响应
				errorLogInfo = commonLogInfo + ",responseCode=" + responseCode + ",errorMsg=";

				// -1 means no network; the null response becomes createEmpty, whose code is then
				// derived from connectivity.
				if (responseCode == -1) {
					// 客户端没有网络连接
					AccountLogger.debug("SdkHttpWorker", "parsePost", errorLogInfo + "client not network" + ",content="
							+ (responseData != null ? new String(responseData) : null));
					response = null;
					break tag;
				}
				// 服务端错误
				String responseLowrCase = new String(responseData).toLowerCase();
				if (responseLowrCase == null) {
					response = null;
					break tag;
				}
				// For HTML or XML bodies, "wlan" and "authentication is required" are treated as
				// final and not retried; any other markup is resent once.
				if (responseLowrCase.indexOf("<html") != -1 || responseLowrCase.indexOf("<?xml") != -1) {

					if (responseLowrCase.indexOf("wlan") != -1) {
						AccountLogger.debug("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed" + "，category = wlan，"
								+ " content=" + (responseData != null ? new String(responseData) : null));
						response = null;
						break tag;
					}
					if (responseLowrCase.indexOf("authentication is required") != -1) {
						AccountLogger.debug("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed"
								+ "，category = Authentication is required，" + " content=" + (responseData != null ? new String(responseData) : null));
						response = null;
						break tag;
					}

					if (_autoRetry) {
						AccountLogger.debug("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed" + ",content="
								+ (responseData != null ? new String(responseData) : null));
						response = sendWithRetry(url, request, serviceId, false);
						break tag;
					}
					AccountLogger.error("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed" + ",content="
							+ (responseData != null ? new String(responseData) : null));
				} else {
					// For non-markup bodies, any "auth" substring ends the attempt without a
					// resend.
					if (responseLowrCase.indexOf("auth") != -1) {
						AccountLogger.debug("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed" + "，category = auth，"
								+ " content=" + (responseData != null ? new String(responseData) : null));
						response = null;
						break tag;
					}

					if (_autoRetry) {
						AccountLogger.debug("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed" + ",content="
								+ (responseData != null ? new String(responseData) : null));
						response = sendWithRetry(url, request, serviceId, false);
						break tag;
					}
					AccountLogger.error("SdkHttpWorker", "parsePost", errorLogInfo + "response m9decode failed" + ",content="
							+ (responseData != null ? new String(responseData) : null));
				}
				response = null;
				break tag;
			} catch (ConnectTimeoutException e) {
				AccountLogger.warn("SdkHttpWorker", "parsePost", errorLogInfo + e.getMessage());

				response = null;
			} catch (ClientProtocolException e) {
				AccountLogger.warn("SdkHttpWorker", "parsePost", errorLogInfo + e.getMessage());

				response = null;
			} catch (IOException e) {
				AccountLogger.warn("SdkHttpWorker", "parsePost", errorLogInfo + e.getMessage());
				response = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				AccountLogger.error("SdkHttpWorker", "parsePost", errorLogInfo + e.getMessage());

				response = null;
			} catch (Exception e) {
				e.printStackTrace();
				AccountLogger.error("SdkHttpWorker", "parsePost", errorLogInfo + e.getMessage());

				response = null;
			}
		}
		if (response == null) {
			response = SdkResponse.createEmpty(serviceId);
		}
		// The nested resend also clears the client, so the next call always starts with a fresh
		// HttpPoster.
		this.httpClient = null;
		return response;
	}

}
