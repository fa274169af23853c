/*
 * Detects a changed install by comparing a stored verify code with a hash of the package's
 * first-install time, and wipes account data when they differ. If no code is stored yet, it only
 * records the current one. On a mismatch it clears LoginPrefs and the tables behind four
 * ManagerProvider DAOs, then stores the fresh code so the next call passes.
 */
package cn.lanvitor.biz.account.core.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.codec.Codec;
import cn.lanvitor.biz.account.state.AccountGlobals;

/**
 * 验证设备是否变化，变化则清除全部缓存
 */
public class DeviceVerifier {

    public static void verifyDevice() {
        // The flag skips the whole check, leaving the stored code and all caches untouched.
        if (FeatureFlags.isFlag("disableDeviceVerify")) {
            return;
        }

        String lastVerifyCode = LoginPrefs.getVerifyCode();
        if (StringUtils.isNotEmpty(lastVerifyCode)) {
            // isVerified rebuilds the code. If building yields an empty string while a code is
            // stored, the two never match, so the wipe repeats on each call until a code can be
            // built.
            if (!isVerified(lastVerifyCode)) {
                LoginPrefs.clear();
                ManagerProvider.getCacheManager().clearTable("gameuser_history", 0);
                ManagerProvider.getConfigManager().deleteAll();
                ManagerProvider.getStateManager().clearTable();
                ManagerProvider.getSessionManager().clearAll();

                String verifyCode = buildVerifyCode(AccountGlobals.context);
                // An empty code is not stored, so a later call takes the first-run branch again.
                if (StringUtils.isNotEmpty(verifyCode)) {
                    LoginPrefs.setVerifyCode(verifyCode);
                }
            }
        } else {
            String verifyCode = buildVerifyCode(AccountGlobals.context);
            if (StringUtils.isNotEmpty(verifyCode)) {
                LoginPrefs.setVerifyCode(verifyCode);
            }
        }
    }

    private static boolean isVerified(String verifyCode) {
        return !StringUtils.isEmpty(verifyCode) && verifyCode.equals(buildVerifyCode(AccountGlobals.context));
    }

    @TargetApi(9)
    private static String buildVerifyCode(Context context) {
        // Returned as-is below API 9 or when the package lookup fails.
        String verifyCode = "";
        int version = Build.VERSION.SDK_INT;
        PackageManager packageManager = context.getPackageManager();
        if (version >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                long id = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                verifyCode = Codec.hash(id + "");
            } catch (PackageManager.NameNotFoundException e) {
                AccountLogger.warn("VerifyCodeCtrl", "generateVerifyCode", "verifyCode 生成错误");
            }
        }

        return verifyCode;
    }

}
