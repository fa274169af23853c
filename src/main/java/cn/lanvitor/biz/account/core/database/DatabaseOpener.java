/*
 * Keeps one SQLiteDatabase per path, in separate maps for read-only and writable opens, so
 * repeated calls with a path return the same instance. Both methods are static synchronized, which
 * guards the raw HashMaps. Entries are never removed here.
 */
package cn.lanvitor.biz.account.core.database;

import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.biz.account.core.util.FileUtil;
import cn.lanvitor.module.debug.Logger;

import java.util.HashMap;

/**
 * 按路径缓存已打开的数据库实例, 打开失败时删除数据库文件后重试一次
 */
public class DatabaseOpener {
    /**
     * Keys are path strings and values are opened databases; a path enters a map only after a
     * successful open.
     */
    private static final HashMap readOnlyDbs = new HashMap(2);
    private static final HashMap writableDbs = new HashMap(2);

    public static synchronized SQLiteDatabase openReadOnly(String dbPath) {
        SQLiteDatabase ret = null;
        if (readOnlyDbs.containsKey(dbPath)) {
            ret = (SQLiteDatabase) readOnlyDbs.get(dbPath);
        } else {
            try {
                ret = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.OPEN_READONLY);
                readOnlyDbs.put(dbPath, ret);
            } catch (Exception e) {
                // If the retry also throws, ret stays null and nothing is cached, so the next call
                // tries again from scratch.
                FileUtil.deleteFile(dbPath);
                try {
                    ret = SQLiteDatabase.openDatabase(dbPath, null,
                            SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                    | SQLiteDatabase.OPEN_READONLY);
                    readOnlyDbs.put(dbPath, ret);
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
        }
        return ret;
    }

    public static synchronized SQLiteDatabase openWritable(String dbPath) {
        SQLiteDatabase ret = null;
        if (writableDbs.containsKey(dbPath)) {
            ret = (SQLiteDatabase) writableDbs.get(dbPath);
        } else {
            try {
                ret = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.OPEN_READWRITE);
                writableDbs.put(dbPath, ret);
            } catch (Exception e) {
                // After the delete, CREATE_IF_NECESSARY lets the retry make a new empty file, so
                // any data in the old one is gone.
                FileUtil.deleteFile(dbPath);
                try {
                    ret = SQLiteDatabase.openDatabase(dbPath, null,
                            SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                    | SQLiteDatabase.OPEN_READWRITE);
                    writableDbs.put(dbPath, ret);
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
        }

        // Null only when both attempts threw.
        return ret;
    }
}
