/*
 * Turns download and package states into the string codes sent for a game and pushes state changes
 * out through the back-process messenger. getPackageState reads a game's stored download status
 * from DownloadDao and hands the numbers to mapStateToCode. When the numbers match no known
 * download state, mapStateToCode falls back to checkUpgradeState to compare installed and
 * requested versions. dispatchDownloadEvent and the notify methods post per-state events and build
 * JSON payloads. Every payload goes through sendDownloadStateToJs, which wraps it in a Bundle sent
 * as WEBVIEW_PKG_STATES_CHANGE.
 */
package cn.lanvitor.biz.pkgstate;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageStateHelper {

	public static String getPackageState(NineGameClientApplication app, int gameId,
											String pkgName, int versionCode) {
		// A null result, such as a game with no record, leaves the defaults -1, 0 and 0, so
		// mapStateToCode takes its default branch.
		JSONObject statusJs = DaoFactory.getDao(DownloadDao.class)
				.getRecordStatus(gameId, pkgName);
		int completeState = -1;
		int record_versionCode = 0;
		int errorState = 0;
		if (statusJs != null) {
			// Missing keys keep their defaults; a JSONException partway through keeps the values
			// read before it.
			try {
				completeState = statusJs.has("downloadState") ? statusJs
						.getInt("downloadState") : completeState;
				record_versionCode = statusJs.has("versionCode") ? statusJs
						.getInt("versionCode") : record_versionCode;
				errorState = statusJs.has("errorState") ? statusJs
						.getInt("errorState") : errorState;
			} catch (JSONException e) {
				Logger.error("%s#getPackageStateImpl2 JSONException:%s",
						"Download", e);
			}
		}
		return mapStateToCode(app, gameId, pkgName, versionCode,
								completeState, record_versionCode, errorState);
	}

	public static String mapStateToCode(NineGameClientApplication app, int gameId,
										String pkgName, int versionCode,
										int completeState, int record_versionCode,
										int errorState) {
		String resultState = "0";
		DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
		// 下载完成时以安装包状态为准
		int state = completeState;
		// A completed download defers to the stored packet state unless that state is -1 or 3,
		// e.g. completeState 3 with packetState 5 gives state 5 and "200", while packetState -1
		// keeps 3 and gives "107".
		if (completeState == 3) {
			int packetState = dao.getPacketState(gameId, pkgName);
			if (packetState != -1 && packetState != 3) {
				state = packetState;
			}
		}
		switch (state) {
			case 0: {
				resultState = "100";
				break;
			}
			case 1: {
				resultState = "104";
				break;
			}
			case 2: {
				resultState = "103";
				break;
			}
			case 3: {
				resultState = "107";
				break;
			}
			case 4: {
				// Error code 400 gives "206" and 401 gives "207"; 301, 302 and every other code
				// give "106".
				if (errorState == 400) {
					resultState = "206";
				} else if (errorState == 401) {
					resultState = "207";
				} else if (errorState == 301) {
					resultState = "106";
				} else if (errorState == 302) {
					resultState = "106";
				} else {
					resultState = "106";
				}
				break;
			}
			case 5: {
				resultState = "200";
				break;
			}
			case 6: {
				resultState = "205";
				break;
			}
			case 7: {
				resultState = "102";
				break;
			}
			case 8: {
				resultState = "101";
				break;
			}
			case 9: {
				resultState = "108";
				break;
			}
			// Reached for -1 (no record) and any other unlisted state; a non-empty upgrade code
			// returns at once and skips the log line below, and null falls through to "0".
			default: {
				resultState = checkUpgradeState(pkgName, gameId, versionCode,
												record_versionCode, completeState);
				if (!TextUtils.isEmpty(resultState)) {
					return resultState;
				} else {
					resultState = "0"; // 未安装
				}
				break;
			}
		}

		Logger.log("%s PkgName:%s, result:%s", "Download", pkgName, resultState);
		return resultState;
	}

	/**
	 * 辅助主函数，获取游戏升级状态
	 * @param pkgName
	 * @param gameId
	 * @param versionCode
	 * @param record_versionCode
	 * @param completeState
	 * @return
	 */
	public static String checkUpgradeState(String pkgName, int gameId, int versionCode,
											int record_versionCode, int completeState) {
		String upgdeState = null;
		// Looks the game up by package name in the request center's installed data; a null result
		// leaves upgdeState null.
		InstalledGameInfo info = NineGameClientApplication.getInstance().getRequestCenter()
				.getInstalledGame(pkgName);
		// Only an installed entry whose gameId equals gameId counts. With installed version 5,
		// requested 5 gives 300 and requested 6 gives 301. A finished download recorded at 7 with
		// requested 5 gives 302.
		if (info != null && info.gameId == gameId) {
			if (info.versionCode >= versionCode) { // 升级完成
				if (completeState == 3
						&& record_versionCode > info.versionCode) {
					upgdeState = "302";
				} else {
					upgdeState = "300";
				}
			} else { // 可以升级
				upgdeState = "301";
			}
		}
		return upgdeState;
	}

	/**
	 * 封装事件
	 * 
	 * @param record 下载记录实体类
	 * @param callbackJS 状态标识
	 */
	public static void dispatchDownload(DownloadRecord record, String callbackJS) {
		// record.startTime and record.endTime fill the downloadedBytes and fileSize arguments.
		dispatchDownloadEvent(record, callbackJS, record.startTime, record.endTime);
	}

	/**
	 * 封装 下载过程中的
	 * 
	 * @param record 下载记录实体类
	 * @param callbackJS 状态标识
	 * @param downloadedBytes 下载字节数
	 * @param fileSize 文件大小
	 */
	public static void dispatchDownloadEvent(DownloadRecord record,
			String callbackJS, long downloadedBytes, long fileSize) {
		if (record == null)
			return;

		// Progress 4 and 9 keep record.speed untouched because there it holds an error code, which
		// case 4 reads through getErrorMessage; every other progress overwrites it with 100.
		if (record.progress != 4
				&& record.progress != 9) {
			record.speed = 100;
		}
		JSONObject data = null;
		// Each handled progress posts its back-process event, then sends the code mapStateToCode
		// gives for the same state; progress 6 posts no event, and progress 5 and unlisted values
		// do nothing.
		switch (record.progress) {
			case 0: {
				// 下载准备
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_PREPARE.ordinal(), record);
				try {
					data = new JSONObject();
					data.put("downloadedBytes", downloadedBytes);
					data.put("fileSize", fileSize);
					data.put("downloadSpeed", 0);
					PackageStateHelper.sendDownloadStateToJs(record,
							"100", data);
				} catch (JSONException e) {
				}
				break;
			}
			case 8: {
				// 下载预约
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_PENDING.ordinal(), record);
				PackageStateHelper.notifyState(record, "101");
				break;
			}
			case 1: {
				// 下载中
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_DOWNLOADING.ordinal(), record);
				PackageStateHelper.notifyState(record, "104");
				break;
			}
			case 2: {
				// 下载暂停
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_PAUSE.ordinal(), record);
				try {
					data = new JSONObject();
					data.put("downloadedBytes", downloadedBytes);
					data.put("fileSize", fileSize);
					data.put("downloadSpeed", 0);
					PackageStateHelper.sendDownloadStateToJs(record,
							"103", data);
				} catch (JSONException e) {
					Logger.warn(e);
				}
				break;
			}
			case 9: {
				// 下载停止
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_STOP.ordinal(), record);
				try {
					data = new JSONObject();
					data.put("downloadedBytes", downloadedBytes);
					data.put("fileSize", fileSize);
					data.put("downloadSpeed", 0);
					PackageStateHelper.sendDownloadStateToJs(record,
							"108", data);
				} catch (JSONException e) {
					Logger.warn(e);
				}
				break;
			}
			case 3: {
				// The install-state code, result 1, is sent before the COMPLETE event is posted.
				PackageStateHelper.notifyInstallState(record, 1);
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_COMPLETE.ordinal(), record);
				break;
			}
			case 6: {
				PackageStateHelper.notifyState(record, "205");
				break;
			}
			case 7: {
				// 下载等待
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_QUEUE.ordinal(), record);
				PackageStateHelper.notifyState(record, "102");
				break;
			}
			case 4: {
				// 下载失败
				BackProcMessenger.sendParcelable(
						EventType.DOWNLOAD_EVENT_ERROR.ordinal(), record);
				try {
					data = new JSONObject();
					data.put("msg", PackageStateHelper.getErrorMessage(record.speed));
					data.put("downloadedBytes", downloadedBytes);
					data.put("fileSize", fileSize);
					data.put("downloadSpeed", 0);
					// Speed 400 also posts a clear-installing-or-extracting event and reports
					// "206"; every other error code reports "106".
					if (record.speed == 400) {
						BackProcMessenger
								.sendParcelable(
										EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE
												.ordinal(), record);
						PackageStateHelper.sendDownloadStateToJs(record,
								"206", data);
					} else {
						PackageStateHelper.sendDownloadStateToJs(record,
								"106", data);
					}
				} catch (JSONException e) {
					Logger.warn(e);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 根据传入的错误代码，获取解释到错误信息
	 * 
	 * @param errorCode
	 *            错误代码，int
	 * @return 返回错误信息,String
	 */
	public static String getErrorMessage(int errorCode) {
		// Code 100 and any unlisted code give an empty message.
		int id = errorCode;
		String msg = "";
		switch (id) {
			case 100: {
				msg = "";
				break;
			}
			case 200: {
				msg = "WIFI中断";
				break;
			}
			case 302: {
				msg = "重试失败(网络中断)";
				break;
			}
			case 301: {
				msg = "重试失败";
				break;
			}
			case 501: {
				msg = "内存卡没有空间";
				break;
			}
			case 201: {
				msg = "错误的返回值";
				break;
			}
			case 400: {
				msg = "解压失败";
				break;
			}
			case 401: {
				msg = "安装失败";
				break;
			}
			default: {
				msg = "";
				break;
			}
		}
		return msg;
	}

	/**
	 * 封装下载中事件
	 * 
	 * @param record 下载记录实体类
	 * @param downloadedBytes 下载字节数
	 * @param fileSize 文件大小
	 * @param speed 下载速度
	 */
	public static void notifyDownloading(DownloadRecord record,
			long downloadedBytes, long fileSize, int speed) {
		// Unlike the other payloads, this one carries the caller's real speed instead of 0.
		if (record.progress != 4
				&& record.progress != 9) {
			record.speed = 100;
		}
		JSONObject data;
		try {
			data = new JSONObject();
			data.put("downloadedBytes", downloadedBytes);
			data.put("fileSize", fileSize);
			data.put("downloadSpeed", speed);
			PackageStateHelper.sendDownloadStateToJs(record,
					"104", data);
		} catch (JSONException e) {
			Logger.warn(e);
		}
	}

	/**
	 * 下载失败重试
	 * 
	 * @param record 下载记录
	 * @param count 重试次数
	 * @param interval 间隔时间
	 */
	public static void notifyRetry(DownloadRecord record, int count, int interval) {
		try {
			JSONObject data = new JSONObject();
			// Code "105" carries the retry count and interval instead of byte counts.
			data.put("retryCount", count);
			data.put("retryInterval", interval);
			PackageStateHelper.sendDownloadStateToJs(record,
					"105", data);
		} catch (JSONException e) {
			Logger.warn(e);
		}
	}

	/**
	 * 封装安装事件状态
	 * 
	 * @param record
	 *            下载记录实体类
	 * @param result
	 *            返回值
	 */
	public static void notifyInstallState(DownloadRecord record, int result) {
		// Only progress 4 keeps record.speed here; progress 9 is reset to 100 as well.
		if (record.progress != 4) {
			record.speed = 100;
		}
		// record.downloadUrl is used as the package-name key, just as it fills the pkgName bundle
		// entry.
		InstalledGameInfo info = NineGameClientApplication.getInstance().getRequestCenter()
				.getInstalledGame(record.downloadUrl);
		// A gameId of -1 counts as not installed; there result 2 sends "0", result 1 sends "107",
		// and any other result sends nothing.
		if (info == null || info.gameId == -1) {
			// 不存在已安装
			if (result == 2) {
				PackageStateHelper.notifyState(record, "0");
			} else if (result == 1) {
				PackageStateHelper.notifyState(record, "107");
			}
		}
		// 已安装
		else if (result == 2) {
			// For example, installed version 5 with record version 6 and result 2 sends "301".
			if (info.versionCode >= record.versionCode) { // 已升级
				PackageStateHelper.notifyState(record, "300");
			} else { // 可升级
				PackageStateHelper.notifyState(record, "301");
			}
		} else if (result == 1) {
			PackageStateHelper.notifyState(record,
					"302");
		}
	}

	/**
	 * 以空数据回调状态改变
	 * 
	 * @param record
	 *            下载记录实体类
	 * @param state
	 *            下载状态
	 */
	public static void notifyState(DownloadRecord record, String state) {
		// An empty object rather than null is needed because sendDownloadStateToJs calls put on
		// data.
		PackageStateHelper.sendDownloadStateToJs(record, state, new JSONObject());
	}

	/**
	 * 下载状态改变时，通知页面刷新下载状态
	 * 
	 * @param record
	 *            下载记录实体类
	 * @param state
	 *            状态改变码
	 * @param data
	 *            附加数据
	 */
	public static void sendDownloadStateToJs(DownloadRecord record,
			String state, JSONObject data) {

		// The same speed reset as in dispatchDownloadEvent, so every route that sends a state
		// applies it.
		if (record.progress != 4
				&& record.progress != 9) {
			record.speed = 100;
		}
		String network = NetworkUtils.getInstance().getNetworkType();
		Logger.log("%s callbackJSWithDownloadState gameId:%d, pkgName:%s, state:%s, network:%s, data:%s",
				"Download", record.gameId, record.downloadUrl, state,
				network, data == null ? "null" : data.toString());

		try {
			// The bundle holds gameId, pkgName, state and the data as a JSON string; data itself
			// is modified by adding the network type.
			Bundle bundle = new Bundle();
			int gameId = record.gameId;
			bundle.putInt("gameId", gameId);
			bundle.putString("pkgName", record.downloadUrl);
			bundle.putString("state", state);
			data.put("network", network);
			bundle.putString("data", data.toString());
			BackProcMessenger.sendParcelable(
					EventType.WEBVIEW_PKG_STATES_CHANGE.ordinal(), bundle);
		} catch (JSONException e) {
			Logger.error("Download#callbackJSWithDownloadState get JSONException:"
					+ e);
		}
	}

}
