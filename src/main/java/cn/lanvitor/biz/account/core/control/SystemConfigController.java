/*
 * Fetches, caches and applies the server's system configuration and tracks whether an si has been
 * obtained. requestSystemConfig posts to the server and, on success, hands the data to
 * writeToLocalFile and applies it: SdkConfig, the crypto key, feature flags from switch entries,
 * and a first si. During initialization, loadSystemConfig applies the stored file, or the bundled
 * asset when that file is missing or altered. waitForSystemConfig lets request paths block until
 * an si exists, using requestState and waitLock. Both it and requestSystemConfig are synchronized
 * on the class.
 */
package cn.lanvitor.biz.account.core.control;

import android.text.TextUtils;

import cn.lanvitor.biz.account.core.common.AppState;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.common.SdkConfig;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.request.SdkHttpWorker;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.core.request.ServerUrls;
import cn.lanvitor.biz.account.core.net.request.SystemConfigRequest;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.util.StreamUtil;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.codec.Codec;
import cn.lanvitor.biz.account.core.util.crypto.CryptoUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.ResultCallback;
import cn.lanvitor.lib.json.JsonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemConfigController {
    /**
     * Built when the class loads, so AccountGlobals.context must already be set before the class
     * is first used.
     */
    static final String localConfigFile = AccountGlobals.context.getFilesDir().getAbsolutePath() + File.separator + "uc_systemConfig.json";
    /**
     * This bundled asset is read when the stored file is missing or does not match its saved hash.
     */
    private static final String localConfigPath = "ucgamesdk" + File.separator + "config" + File.separator + "uc_systemConfig.json";
    static ResultCallback pendingRequest = null;
    /**
     * 0 before any request, 1 while requestSystemConfig runs, and 2 after it returns, whether or
     * not the server call succeeded.
     */
    private static int requestState = 0;
    static Object waitLock = new Object();

    /**
     * Returns true at once when an si is stored. Otherwise it either waits for the in-flight
     * request and requests again if there is still no si, or runs requestSystemConfig on the
     * calling thread. The result is whether an si exists afterwards.
     */
    public static synchronized boolean waitForSystemConfig() {
        ReleaseListener releaseListener;
        boolean isExistSi = LoginPrefs.hasSi();
        if (!isExistSi) {
            AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "尚未获得si");
            if (isRequesting()) {
                try {
                    AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "SystemConfig 请求正在进行中");
                    // A fresh lock is made for each wait, and the state is checked again inside it
                    // so the thread does not wait after the request has already finished.
                    waitLock = new Object();
                    releaseListener = new ReleaseListener();
                    pendingRequest = releaseListener;
                    synchronized (waitLock) {
                        if (isRequesting()) {
                            waitLock.wait();
                        }
                    }
                    if (!LoginPrefs.hasSi()) {
                        AccountLogger.warn("SystemConfigCtrl", "waitSystemConfigResult", "没有拿到 si 则重试，解决第一次请求失败再重试一次的问题");
                        requestSystemConfig();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AccountLogger.error("SystemConfigCtrl", "waitSystemConfigResult", e.getMessage());
                }
            } else {
                AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "没有正在进行的 SystemConfig 请求");
                requestSystemConfig();
            }
            boolean isExistSi2 = LoginPrefs.hasSi();
            AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "已完成 SystemConfig 请求, isExistSi=" + isExistSi2);
            isExistSi = isExistSi2;
        }
        return isExistSi;
    }

    /**
     * Returns immediately; the request runs on a ShutdownThread labelled asyncSystemConfigThread.
     */
    public static void startAsyncRequest() {
        new ShutdownThread("asyncSystemConfigThread").start();
    }

    /**
     * Runs synchronously on the caller's thread. A failed response still moves the state to 2
     * without parsing, leaving any stored si as it was.
     */
    public static synchronized void requestSystemConfig() {
        requestState = 1;
        SystemConfigRequest request = new SystemConfigRequest();
        request.setInitFlag(AccountGlobals.initialized);
        boolean secure = LoginPrefs.isSecureEnabled(SystemUtils.getAppContext());
        SdkResponse response = SdkHttpWorker.postWithExtras(ServerUrls.getBaseUrl(), "config.systemConfig", request, secure, AppState.userId);
        if (response.isSuccess()) {
            if (secure) {
                // The secure state is cleared only after a successful secure request.
                LoginPrefs.clearSecureState();
            }
            parseSystemConfig(response);
        }
        requestState = 2;
    }

    private static void parseSystemConfig(SdkResponse response) {
        try {
            JSONObject systemConfig = (JSONObject) response.getData();
            // writeToLocalFile only starts a thread, so the config is applied without waiting for
            // the file. An exception in either step is logged and dropped.
            writeToLocalFile(systemConfig);
            applySystemConfig(systemConfig);
        } catch (Exception e) {
            e.printStackTrace();
            AccountLogger.error("SystemConfigCtrl", "parseSystemConfig", "数据解析错误");
        }
    }

    private static void applySystemConfig(JSONObject systemConfig) {
        try {
            if (systemConfig == null) {
                AccountLogger.error("SystemConfigCtrl", "setSystemConfig", "systemConfig 返回的data为null");
                return;
            }
            // A response with clientConfig uses that nested object; otherwise the whole object is
            // read as client config. The si is always read from the top level.
            JSONObject clientConfig = systemConfig.has("clientConfig") ? systemConfig.optJSONObject("clientConfig") : systemConfig;
            parseClientConfig(clientConfig);
            saveSi(systemConfig);
        } catch (Exception e) {
            // Exceptions from parsing, including a malformed switch entry, are logged here with
            // the full config text. Because they occur before saveSi, the si is not saved in that
            // case.
            AccountLogger.error("SystemConfigCtrl", "setSystemConfig", systemConfig.toString());
        }
    }

    private static void parseClientConfig(JSONObject clientConfig) throws JSONException {
        SdkConfig.setConfig(clientConfig);
        // 安全密钥
        if (clientConfig.has("securityKey")) {
            String key = clientConfig.optString("securityKey", "");
            // A non-empty key is set before init runs. A present but empty key only logs and keeps
            // the current key, while an absent key clears it.
            if (!TextUtils.isEmpty(key)) {
                CryptoUtils.setKey(key);
                CryptoUtils.init();
            } else {
                AccountLogger.error("SystemConfigCtrl", "parseClientConfig", "密钥未下发");
            }
        } else {
            AccountLogger.error("SystemConfigCtrl", "parseClientConfig", "密钥未下发");
            CryptoUtils.clearKey();
        }
        parseSwitchConfig(clientConfig);
    }

    /**
     * Each switch element must be a JSON object; otherwise the cast throws and applySystemConfig
     * catches it. Only 1 enables a flag. 0, a missing or non-numeric value (optInt gives 0), and
     * any other number disable it; for example, "x": 2 sets x to false and logs.
     */
    private static void parseSwitchConfig(JSONObject clientConfig) throws JSONException {
        if (clientConfig.has("switch")) {
            JSONArray jsonArray = clientConfig.getJSONArray("switch");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject switchConfig = (JSONObject) jsonArray.get(i);
                Iterator<String> iterator = switchConfig.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!StringUtils.isEmpty(key)) {
                        int value = switchConfig.optInt(key, 0);
                        if (value == 0 || value == 1) {
                            FeatureFlags.setFlag(key, value != 0);
                        } else {
                            FeatureFlags.setFlag(key, false);
                            AccountLogger.error("SystemConfigCtrl", "parseSwitchConfig", key + " = " + value);
                        }
                    }
                }
            }
        }
    }

    private static void saveSi(JSONObject systemConfig) {
        // An si is saved only when none is stored, so later configs never replace the first si.
        if (!LoginPrefs.hasSi()) {
            String si = systemConfig.optString("si", "");
            if (StringUtils.isNotEmpty(si)) {
                LoginPrefs.setSi(si);
            }
        }
    }

    /**
     * Called during initialization. When no readable config comes from either the file or the
     * asset, offline is set to false.
     */
    public static void loadSystemConfig() {
        JSONObject localConfig = readLocalFile();
        if (localConfig != null) {
            applySystemConfig(localConfig);
        } else {
            AccountGlobals.offline = false;
        }
    }

    private static JSONObject readLocalFile() {
        InputStream inputStream = null;
        JSONObject config = null;
        try {
            // A missing stored file, or one that does not match its saved hash, selects the bundled asset
            // instead.
            if (isLocalFileModified()) {
                inputStream = SystemUtils.openAsset(localConfigPath);
            } else {
                inputStream = new FileInputStream(new File(localConfigFile));
            }
            if (inputStream != null) {
                // The bytes are decoded with Codec before being parsed as JSON; a null asset
                // stream leaves the result null.
                String content = Codec.decode(StreamUtil.readAllBytes(inputStream));
                config = new JSONObject(content);
            }
            // There is no finally block, so the stream is closed here on the normal path and again
            // in each catch below.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    AccountLogger.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    AccountLogger.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    AccountLogger.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    AccountLogger.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
                }
            }
        } catch (Throwable e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    AccountLogger.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
                }
            }
            throw e;
        }
        return config;
    }

    /**
     * Returns true, meaning the bundled asset is used, when the file is missing, cannot be opened,
     * or its hash differs from LoginPrefs.getConfigCode().
     */
    private static boolean isLocalFileModified() {
        File file = new File(localConfigFile);
        if (!file.exists()) {
            return true;
        }
        FileInputStream inputStream = null;
        boolean modified = true;
        try {
            inputStream = new FileInputStream(file);
            // The file counts as unmodified only when its hash equals the one saved when it was written.
            modified = !StringUtils.isEqual(Codec.hash(inputStream), LoginPrefs.getConfigCode());
            return modified;
        } catch (FileNotFoundException e) {
            AccountLogger.info("SystemConfigCtrl", "isFileModified", localConfigFile + "文件不存在");
            // The file can disappear between the exists check and opening; modified is still true
            // then.
            return modified;
        } finally {
            // Runs on every return path, including when the stream is still null because opening
            // failed.
            JsonUtils.closeQuietly((Closeable) inputStream);
        }
    }

    public static void writeToLocalFile(JSONObject systemConfig) {
        // The work runs on a separate WriteConfigThread, so this returns at once and a read made
        // right after may still see the previous file.
        new WriteConfigThread("writeToLocalFile", systemConfig).start();
    }

    /**
     * True only in state 1, that is, between the start and end of requestSystemConfig.
     */
    private static boolean isRequesting() {
        return requestState == 1;
    }
}
