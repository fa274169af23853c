/*
 * Starts account initialization after storage checks and lets only one run at a time. init rejects
 * low internal or external storage, sets the initLock-guarded initializing flag, and runs InitTask
 * on a new thread. InitTask ends by calling finishInit, which clears the flag and reports the
 * result through the callback. A call made while initializing is set returns with no callback at
 * all.
 */
package cn.lanvitor.biz.account.core.control;

import android.os.Environment;

import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.common.ResultCode;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.state.AccountGlobals;

import java.io.File;

public class InitController {
    private static final Object initLock = new Object();
    private static boolean initializing = false;

    public static void init(RequestCallback callback) {
        AccountLogger.info("InitCtrl", "init", "应用机身存储剩余空间：" + SystemUtils.getInternalAvailableMb() + "MB");
        if (!SystemUtils.hasEnoughInternalStorage(2)) {
            callback.onFinish();
            callback.onResult(ResultCode.FAIL, "手机内存不足，初始化失败");
            return;
        }
        File externalDir = Environment.getExternalStorageDirectory();
        // Initialization continues when external storage is not mounted, is not writable, or
        // hasEnoughExternalStorage(1) returns true. It fails only when storage is mounted and
        // writable and that check returns false.
        if (!Environment.getExternalStorageState().equals("mounted") || !externalDir.canWrite() || SystemUtils.hasEnoughExternalStorage(1)) {
            // 初始化进行中时不再重复启动
            synchronized (InitController.initLock) {
                if (initializing) {
                    return;
                }
                initializing = true;
            }
        } else {
            callback.onFinish();
            callback.onResult(ResultCode.FAIL, "SD卡空间不足，初始化失败");
            return;
        }
        new Thread(new InitTask(callback)).start();
    }

    /**
     * The flag is cleared before any callback, so a new init can start at once. Success depends on
     * AccountGlobals.offline, and it also starts a background system config request between
     * onStart and onFinish.
     */
    static void finishInit(RequestCallback callback) {
        synchronized (initLock) {
            initializing = false;
        }
        if (AccountGlobals.offline) {
            callback.onStart();
            SystemConfigController.startAsyncRequest();
            callback.onFinish();
            callback.onResult(ResultCode.SUCC, "初始化成功");
        } else {
            callback.onFinish();
            callback.onResult(ResultCode.FAIL, "初始化失败");
        }
        AccountLogger.info("InitCtrl", "init", "回调初始化接口执行完毕");
    }
}
