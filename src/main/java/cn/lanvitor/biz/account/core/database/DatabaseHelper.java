/*
 * Decides where one SQLite database file lives and brings its schema up to date at construction.
 * The internal file under the app's data directory is set up in either case. When SD-card use is
 * allowed and the card directory exists or can be made, a card file becomes dbPath and both files
 * get set up. Each setup creates missing tables, applies pending column updates, then raises the
 * stored version. Files are opened through DatabaseOpener's per-path cache, so the getters return
 * the same instances initDb used.
 */
package cn.lanvitor.biz.account.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.util.DatabaseUtil;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库列表 封装了 数据库初始化的一些操作
 */
public class DatabaseHelper {

    /**
     * When false the card is never checked and dbPath stays equal to internalDbPath.
     */
    private boolean useSdCard = true;

    /**
     * 数据库版本
     */
    private int version;

    /**
     * 数据库文件名称
     */
    private String dbName;

    /**
     * 在sd卡上存放路径
     */
    private String subDir;

    /**
     * 数据库路径, SD卡可写时为SD卡上的路径
     */
    private String dbPath;

    /**
     * Read from AccountGlobals.context when the helper is created, so that context must already be
     * set.
     */
    private Context context = AccountGlobals.context;

    /**
     * Holds TableSchema entries; createTables and updateTables cast each element.
     */
    private ArrayList tables;

    /**
     * 应用程序内部数据库路径
     */
    private String internalDbPath;

    /**
     * @param useSdCard 默认值为true表示在建表更新表时有对SD卡的检测，设置成false可以不进行这个检测
     */
    public DatabaseHelper(ArrayList tables, int version, String dbName, String subDir,
            boolean useSdCard) {
        this.version = version;
        this.dbName = dbName;
        this.subDir = subDir;
        this.tables = tables;
        this.useSdCard = useSdCard;
        this.initDb();
    }

    public DatabaseHelper(ArrayList tables, int version, String dbName, String subDir) {
        this(tables, version, dbName, subDir, true);
    }

    private void initDb() {
        boolean externalStorageIsWritable = false;

        // The internal directory is the parent of the files directory plus /ucgamesdk/db/, made if
        // missing.
        String internalPath = this.context.getFilesDir().getParent() + "/ucgamesdk/db/";
        File internalDbDir = new File(internalPath);

        if (!internalDbDir.exists()) {
            internalDbDir.mkdirs();
        }

        // dbPath starts internal and is replaced below only when the card is usable.
        dbPath = internalPath + this.dbName;
        internalDbPath = dbPath;
        SQLiteDatabase db;

        // 检查是否可以写入SD卡
        File sdFile = Environment.getExternalStorageDirectory();
        // subDir is appended directly to the card root, so it must carry its own leading
        // separator, e.g. /sdcard + /a/b gives /sdcard/a/b.
        String path = sdFile.getAbsolutePath() + this.subDir;
        if (this.useSdCard && sdFile != null && sdFile.canWrite()) {
            File dirFile = new File(path);
            if (dirFile.exists()) {
                externalStorageIsWritable = true;
            } else {
                if (dirFile.mkdirs()) {
                    externalStorageIsWritable = true;
                }
            }
            if (externalStorageIsWritable) {
                dbPath = path + File.separator + this.dbName;
            }
        }
        // 如果外部SD卡可读写的话，也需要建internal的数据库,并设置版本号
        if (externalStorageIsWritable) {
            // The internal copy gets the same tables and version even when the card copy is the
            // main one, so getInternalDatabase sees a current schema.
            db = DatabaseOpener.openWritable(internalDbPath);
            if (db != null) {
                try {
                    createTables(db);
                    updateTables(db);
                    if (!checkVersion(db)) {
                        AccountLogger.error("DataBaseHelper", "initDB", "设置应用程序内部数据库版本号失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Sets up the main copy: the card file when usable, otherwise the internal file, which
        // then gets its only setup here.
        db = DatabaseOpener.openWritable(dbPath);
        if (db != null) {
            try {
                this.createTables(db);
                this.updateTables(db);
                if (!checkVersion(db)) {
                    if (externalStorageIsWritable) {
                        AccountLogger.error("DataBaseHelper", "initDB", "设置SD Card内数据库版本号失败");
                    } else {
                        AccountLogger.error("DataBaseHelper", "initDB", "设置应用程序内数据库版本号失败");
                    }
                }
            } catch (Exception e) {
                if (externalStorageIsWritable) {
                    AccountLogger.error("DataBaseHelper", "initDB", "SD Card内数据库创建或更新失败"
                            + e.getMessage());
                } else {
                    AccountLogger.error("DataBaseHelper", "initDB", "应用程序内部数据库创建或更新失败"
                            + e.getMessage());
                }
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates only tables with a non-empty name that don't exist yet; existing tables are left as
     * they are, and new columns come from updateTables.
     */
    private void createTables(SQLiteDatabase db) {
        for (int i = 0; i < tables.size(); ++i) {
            String tableName = ((TableSchema) tables.get(i)).getName();
            if (StringUtils.isNotEmpty(tableName)) {
                if (!DatabaseUtil.tableExists(tableName, db)) {
                    AccountLogger.debug("DataBaseHelper", "onCreateDB:", "create sql  == "
                            + ((TableSchema) tables.get(i)).getSql());
                    db.execSQL(((TableSchema) tables.get(i)).getSql());
                }
            }
        }
    }

    /**
     * updateSqls[j] runs when column updateColumns[j] is missing. Both arrays null means nothing
     * to update; unequal lengths log an error and apply nothing for that table.
     */
    private void updateTables(SQLiteDatabase db) {
        for (int i = 0; i < tables.size(); ++i) {
            TableSchema tb = (TableSchema) tables.get(i);
            String tableName = tb.getName();
            String updateSqls[] = tb.getUpdateSqls();
            String updateColumns[] = tb.getUpdateColumns();
            if (updateSqls == null && updateColumns == null) {
                AccountLogger.debug("DataBaseHelper", "onUpdateDB", tableName
                        + " table no need Update");
                continue;
            }
            if (updateSqls.length == updateColumns.length) {
                for (int j = 0; j < updateSqls.length; j++) {
                    this.updateColumn(tableName, updateSqls[j], updateColumns[j], db);
                }
            } else {
                AccountLogger.error("DataBaseHelper", "onUpdateDB", "更新语句与更新字段数目不匹配，updateSqlArray 为"
                        + updateSqls.toString() + " ; upateColArray 为 " + updateColumns.toString());
            }
        }
    }

    /**
     * Only raises the version, never lowers it. Stored 1, target 2: setVersion(2), read back 2,
     * returns true. Stored 3, target 2: nothing changes, returns true. False only when the
     * read-back after a raise still differs.
     */
    private boolean checkVersion(SQLiteDatabase db) {
        int oldVersion = db.getVersion();
        boolean success = true;
        if (oldVersion < this.version) {
            // upgrade
            try {
                db.setVersion(this.version);
            } catch (Exception e) {
                // 设置失败时以数据库实际版本号为准
            }
            if (db.getVersion() == this.version) {
                return true;
            }
            success = false;
        }
        return success;
    }

    /**
     * @param columnName 这里只是检查字段名是否存在
     */
    private void updateColumn(String tableName, String updateSql, String columnName,
            SQLiteDatabase db) {
        // Because the statement runs only while DatabaseUtil.tableSqlContains reports the column
        // name absent, an applied update is not run again on later starts.
        if (!DatabaseUtil.tableSqlContains(tableName, columnName, db)) {
            db.execSQL(updateSql);
        }
    }

    /**
     * Whether the shared database lives on the SD card (a second copy besides the internal one).
     */
    public boolean usesSdCard() {
        // True only when initDb switched dbPath to the card path.
        return !dbPath.equals(internalDbPath);
    }

    /**
     * 获取外储存设备上可读写的数据库, 如果SD卡不可读写的话，将返回 对应应用程序内的数据库
     */
    public synchronized SQLiteDatabase getDatabase() {
        // Returns DatabaseOpener's cached writable instance for dbPath, so calls share one object;
        // null if both open attempts failed.
        return DatabaseOpener.openWritable(dbPath);
    }

    /**
     * 获取外储存设备上只读的数据库, 如果SD卡不可读写的话，将返回 对应应用程序内的数据库
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Read-only instances are cached apart from writable ones, so this is a different object
        // from the one getDatabase returns.
        return DatabaseOpener.openReadOnly(dbPath);
    }

    /**
     * 获取应用程序内储存设备上可读写的数据库
     */
    public synchronized SQLiteDatabase getInternalDatabase() {
        return DatabaseOpener.openWritable(internalDbPath);
    }

    /**
     * 获取应用程序内储存设备上只读的数据库
     */
    public synchronized SQLiteDatabase getInternalReadableDatabase() {
        return DatabaseOpener.openReadOnly(internalDbPath);
    }
}
