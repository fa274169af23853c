/*
 * Runs the init steps on the thread created by InitController.init. It applies the stored system
 * config, verifies the device, cleans gameid records for arguments 0 and 1, and migrates stored
 * passwords and login history.
 */
package cn.lanvitor.biz.account.core.control;

import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidGameidDao;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.util.DatabaseInitializer;
import cn.lanvitor.biz.account.state.AccountGlobals;

final class InitTask implements Runnable {
    final RequestCallback callback;

    InitTask(RequestCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        // These steps run in order on the init thread. An unchecked exception in any of them still
        // ends in finishInit.
        try {
            SystemConfigController.loadSystemConfig();
            DeviceVerifier.verifyDevice();
            UcidGameidDao stateDao = ManagerProvider.getStateManager();
            stateDao.deleteInvalidGameIds(0);
            stateDao.deleteInvalidGameIds(1);
            stateDao.removeDuplicates(0);
            stateDao.removeDuplicates(1);
            ManagerProvider.getConfigManager().migratePasswords();
            DatabaseInitializer.start2();
            AccountLogger.info("InitCtrl", "init", "迁移登录历史结束");
            // This flag is set only after every step above returns. finishInit reads it to choose
            // between the success and failure callbacks, so a step that throws leaves the flag as
            // it was.
            AccountGlobals.offline = true;
        } finally {
            InitController.finishInit(this.callback);
        }
    }
}
