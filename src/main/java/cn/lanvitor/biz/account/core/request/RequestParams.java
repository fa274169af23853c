/*
 * Builds the JSON body of a service request: {"id": current millis, "data": payload or "",
 * "client": ClientParams JSON}. The ClientParams is static and shared, and each constructor
 * re-initializes it with its own agent. Constructing a second RequestParams before serializing the
 * first therefore changes the first one's client block.
 */
package cn.lanvitor.biz.account.core.request;

import cn.lanvitor.biz.account.core.common.JsonSerializable;
import cn.lanvitor.biz.account.core.log.AccountLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
	/**
	 * Shared by every RequestParams instance; created on first use and re-initialized by each
	 * constructor.
	 */
	private static ClientParams clientParams;
	private String service;
	private JSONObject data;
	private long requestId;// 请求id，取的请求时间的毫秒数
	/**
	 * Set only by the three-argument constructor; otherwise device extras exclude the "ex_"
	 * preference entries.
	 */
	private boolean withExtra = false;

	/**
	 * 构造提交到SDKServer的请求数据
	 * @param service - 业务ID
	 * @param isIncludeExParams 是否包括客户端额外参数（true、false）
	 * @param agent - 渠道
	 */
	public RequestParams(String service, boolean isIncludeExParams, String agent) {
		this.withExtra = isIncludeExParams;
		if (clientParams == null) {
			clientParams = new ClientParams(agent);
		} else {
			if (clientParams.isValid()) {
				clientParams.initialize(agent);
			} else {
				clientParams = new ClientParams(agent);
			}
		}
		this.service = service;
	}
	
	/**
	 * 构造提交到SDKServer的请求数据
	 * @param service - 业务ID
	 * @param agent   - 渠道
	 */
	public RequestParams(String service, String agent) {
		if (clientParams == null) {
			clientParams = new ClientParams(agent);
		} else {
			if (clientParams.isValid()) {
				clientParams.initialize(agent);
			} else {
				clientParams = new ClientParams(agent);
			}
		}
		this.service = service;
	}

	/**
	 * 设置请求内容
	 */
	public void setData(JsonSerializable obj) {
		if (obj != null) {
			data = obj.toJson();
		}
	}
	
	/**
	 * 设置请求内容
	 */
	public void setDataJson(String json) {
		try {
			// On malformed JSON, data keeps its previous value (null for a new instance), which
			// serializes as "".
			data = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			AccountLogger.error("RequestParams", "setDataJsonStr", json);
		}
	}

	/**
	 * 获取请求内容
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Taken at serialization time, so each toString call produces a new id.
			this.requestId = System.currentTimeMillis();
			// 请求内容
			json.put("id", requestId);
			if (data != null) {
				json.put("data", data);
			} else {
				json.put("data", "");
			}
			// 客户端参数
			if (clientParams != null) {
				// 动态生成参数
				clientParams.generateExtraParams(withExtra);
				json.put("client", clientParams.toJsonObject());
			} else {
				json.put("client", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AccountLogger.error("RequestParams", "toString", e.getMessage());
		}
		return json.toString();
	}
}
