/*
 * Registers an account in one call chain. register waits until a system config si exists, builds
 * the request through buildRegisterData, posts it, then reads the response. It refreshes
 * captchaRequired from any response carrying data and retries code 133 recursively after clearing
 * the crypto key. On success it copies sid, ucid, timeout and the encrypted password into static
 * fields and stores a SessionDetail through saveUcidRecord. The static fields are shared by all
 * calls and keep the values of the last successful registration.
 */
package cn.lanvitor.biz.account.core.control;

import android.os.Bundle;

import cn.lanvitor.biz.account.core.common.AppState;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.vo.RegisterParams;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidGameidDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidHistoryDao;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.request.SdkHttpWorker;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.core.net.request.RegisterRequest;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.crypto.CryptoUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册控制器
 * <p>
 * 负责处理用户注册的核心逻辑，包括数据准备、密码加密、注册请求发送等。
 * 该类采用静态方法设计。
 * </p>
 * <p>
 * 主要功能：
 * 1. 构建注册请求数据
 * 2. 密码RSA加密处理
 * 3. 发送注册请求到服务器并处理响应结果
 * 4. 保存注册用户的登录记录
 * 5. 记录服务器返回的验证码状态
 * </p>
 *
 * @see CryptoUtils
 * @see RegisterRequest
 * @see RegisterParams
 */
public class RegisterController {
    /**
     * 会话标识符
     * <p>
     * 注册成功后服务器返回的会话ID
     * </p>
     */
    private static String sid;
    /**
     * 注册成功后设置的名称
     */
    private static String accountName;
    /**
     * 注册成功后服务器返回的用户标识号
     */
    private static int ucid;
    /**
     * 注册请求中加密后的密码
     */
    private static String token;
    /**
     * 注册成功后服务器返回的会话超时时间
     */
    private static int timeout;
    /**
     * 验证码需求标志
     * <p>
     * 由服务器返回的 isCheckCaptcha 决定
     * true: 需要验证码
     * false: 不需要验证码
     * </p>
     */
    private static boolean captchaRequired = false;

    /**
     * 注册核心方法
     * <p>
     * 执行完整的注册流程，包括网络重试、数据构建、请求发送和结果处理。
     * </p>
     * <p>
     * 注册流程：
     * 1. 等待系统配置加载完成
     * 2. 构建注册请求数据（密码加密等）
     * 3. 发送注册请求到服务器
     * 4. 处理注册结果，包括验证码状态、重试等
     * 5. 保存注册成功的用户信息到本地
     * </p>
     *
     * @param retryCount     重试次数，用于返回码133时的重试
     * @param registerParams 注册参数对象，包含用户输入的注册信息
     * @return SdkResponse 注册结果响应，包含成功状态、错误信息和服务器返回数据
     */
    public static SdkResponse register(int retryCount, RegisterParams registerParams) {
        // Blocks on waitForSystemConfig, which may run a config request on this thread. Without an
        // si the call ends here with a network error and nothing is sent.
        if (!SystemConfigController.waitForSystemConfig()) {
            return SdkResponse.ofError("网络错误，请稍后再试");
        }

        RegisterRequest registerRequest;
        try {
            // buildRegisterData throws its checked exception through sneakyThrow, so catching
            // Exception here is what turns an encryption failure into an error response carrying
            // that exception's message.
            registerRequest = buildRegisterData(registerParams);
        } catch (Exception e) {
            return SdkResponse.ofError(e.getMessage());
        }

        SdkResponse response = SdkHttpWorker.postDefault(
                "account.register", registerRequest, AppState.userId);

        // Data is read before success is checked, so the captcha flag is also updated from failed
        // responses that carry a JSON object.
        JSONObject data = null;
        if (response.getData() instanceof JSONObject) {
            data = (JSONObject) response.getData();
        }

        if (data != null) {
            // A missing isCheckCaptcha counts as 0 and clears the flag. Any value other than 0 or
            // 1 leaves the previous flag and only logs.
            int isCheckCaptcha = data.optInt("isCheckCaptcha", 0);
            if (isCheckCaptcha == 0) {
                captchaRequired = false;
            } else if (isCheckCaptcha == 1) {
                captchaRequired = true;
            } else {
                AccountLogger.error("RegisteCtrl", "register", "server return isCheckCaptcha error");
            }
        }

        if (!response.isSuccess()) {
            // Code 133 clears the crypto key and calls register again with one fewer retry, which
            // waits for config and encrypts the password anew. With retryCount 2, up to three
            // requests are sent. Once the count reaches 0, or clearKey returns false, the result
            // becomes failure -5.
            if (response.getCode() == 133) {
                if (retryCount > 0) {
                    if (CryptoUtils.clearKey()) {
                        response = register(retryCount - 1, registerParams);
                    } else {
                        response = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
                    }
                } else {
                    response = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
                }
            } else if (response.getCode() == 134) {
                // Code 134 shows a toast but returns the server response unchanged.
                SystemUtils.showToast("安全验证失败，请联系客服。");
            } else if (response.getCode() == 99) {
                // Code 99 is mapped to the same -5 failure as an exhausted 133 retry.
                response = SdkResponse.ofFailure(-5, "网络没有响应，请稍后再试");
            }
        } else if (response.getData() != null && !response.getData().equals("")) {
            // The cast assumes successful data is a JSONObject. A success whose data is null or an
            // empty string skips saving entirely.
            JSONObject resultData = (JSONObject) response.getData();
            try {
                // All three reads happen before any field is set. A missing sid, timeout or ucid
                // therefore throws JSONException, leaves the static fields and login history
                // untouched, and the success response is still returned.
                String sid = resultData.getString("sid");
                int timeout = resultData.getInt("timeout");
                int ucid = resultData.getInt("ucid");

                RegisterController.accountName = "示例应用";
                RegisterController.sid = sid;
                RegisterController.ucid = ucid;
                RegisterController.timeout = timeout;
                RegisterController.token = registerRequest.getEncryptedPassword();

                SessionDetail sessionDetail = new SessionDetail();
                // With no account entered, the ucid becomes the stored account name; for example,
                // ucid 10086 is saved as "10086".
                if (StringUtils.isNotEmpty(registerParams.getAccount())) {
                    sessionDetail.setAccount(registerParams.getAccount());
                } else {
                    sessionDetail.setAccount(String.valueOf(ucid));
                }
                // Phone logins store the plain password as p2, and other logins store the
                // encrypted one.
                if (registerParams.isPhoneLogin()) {
                    sessionDetail.setP2(registerParams.getPassword());
                } else {
                    sessionDetail.setP2(registerRequest.getEncryptedPassword());
                }
                // AccountGlobals.loggedIn was set from isPhoneLogin in buildRegisterData, so auto
                // login follows this registration's phone-login choice.
                sessionDetail.setAutoLogin(AccountGlobals.loggedIn);
                sessionDetail.setLastLoginTime(System.currentTimeMillis());
                Bundle bundle = new Bundle();
                bundle.putInt("ucid", ucid);
                AccountGlobals.appKey = "";
                saveUcidRecord(sessionDetail);
            } catch (JSONException e) {
                AccountLogger.error("RegisteCtrl", "register", e.getMessage() + "`" + resultData.toString());
            }
        }
        return response;
    }

    /**
     * Copies the user's fields into a type 1 request and encrypts the password with
     * CryptoUtils.encrypt(1, ...). It sets AccountGlobals.loggedIn before encrypting, so the
     * global changes even when encryption fails. An empty result or any exception is replaced by
     * one new Exception thrown unchecked, and the original cause is only printed.
     */
    public static RegisterRequest buildRegisterData(RegisterParams registerParams) {
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setAccount(registerParams.getAccount());
        registerRequest.setEmail(registerParams.getEmail());
        registerRequest.setCaptcha(registerParams.getCaptcha());
        registerRequest.setNickname(registerParams.getNickname());
        registerRequest.setRegType(registerParams.getRegType());
        registerRequest.setType(1);
        AccountGlobals.loggedIn = registerParams.isPhoneLogin();
        try {
            String encryptedPassword = CryptoUtils.encrypt(1, registerParams.getPassword());
            if (StringUtils.isNotEmpty(encryptedPassword)) {
                registerRequest.setEncryptedPassword(encryptedPassword);
                return registerRequest;
            }
            // This throw is caught just below and replaced, so its message never reaches the
            // caller.
            throw new Exception("密码为空，请重新输入");
        } catch (Exception e) {
            e.printStackTrace();
            AccountLogger.error("RegisteCtrl", "processRegistData", "密码采用RSA加密失败");
            throw sneakyThrow(new Exception("密码进行RSA加密时失败"));
        }
    }

    /**
     * 保存注册用户的登录记录
     * <p>
     * 更新 gameid 记录，并将用户信息写入登录历史。
     * </p>
     *
     * @param sessionDetail 注册成功的用户信息
     * @return boolean 总是返回true
     */
    public static boolean saveUcidRecord(SessionDetail sessionDetail) {
        // Marks the last login type as 0, updates the ucid-gameid record, then upserts the session
        // into login history. It has no failure path of its own.
        LoginPrefs.setLastLoginType(0);
        AccountLogger.info("RegisteCtrl", "saveUcidRecord", "更新ucid登录历史");

        UcidHistoryDao userStorageDao = ManagerProvider.getConfigManager();

        UcidGameidDao userInfoDao = ManagerProvider.getStateManager();

        userInfoDao.insertOrUpdateUcidGameid();

        userStorageDao.upsert(sessionDetail);

        return true;
    }

    // 抛出未在方法签名中声明的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) to end a
        // statement.
        throw (T) thrown;
    }
}
