/*
 * Hands out one shared instance of each of five DAOs, created on first request and reused
 * afterwards, so callers such as DeviceVerifier reach the same objects without passing them
 * around.
 */
package cn.lanvitor.biz.account.core.database;

import cn.lanvitor.biz.account.core.db.dao.UcidDbDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.AccountHistoryDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidGameidDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidHistoryDao;
import cn.lanvitor.biz.account.core.b.ucidhistory.UserHistoryDao;

/**
 * 提供各个dao，方便dao的关联使用
 */
public class ManagerProvider {
    /**
     * Field and getter names differ from their DAO types, e.g. getConfigManager returns a
     * UcidHistoryDao; pick the getter by the type needed.
     */
    private static UcidHistoryDao configManager;

    private static UserHistoryDao cacheManager;

    private static UcidDbDao dbManager;

    private static AccountHistoryDao sessionManager;

    private static UcidGameidDao stateManager;

    public static UcidHistoryDao getConfigManager() {
        // A null check alone decides creation; nothing here resets these fields.
        if (null == configManager) {
            configManager = new UcidHistoryDao();
        }
        return configManager;
    }

    public static UserHistoryDao getCacheManager() {
        if (null == cacheManager) {
            cacheManager = new UserHistoryDao();
        }
        return cacheManager;
    }

    public static UcidDbDao getDbManager() {
        if (null == dbManager) {
            dbManager = new UcidDbDao();
        }
        return dbManager;
    }

    public static AccountHistoryDao getSessionManager() {
        if (null == sessionManager) {
            sessionManager = new AccountHistoryDao();
        }
        return sessionManager;
    }

    public static UcidGameidDao getStateManager() {
        if (null == stateManager) {
            stateManager = new UcidGameidDao();
        }
        return stateManager;
    }
}
