/*
 * Opens a one-table SQLite database either on external storage or in the app's private storage.
 * The constructor stores its settings and calls initDatabase. That method picks the path, sets up
 * the table in the external file according to its version, and gets a cached DbOpenHelper for the
 * private file. getWritableDb then hands subclasses the external database when one is in use, and
 * otherwise the helper's database.
 */
package cn.lanvitor.biz.account.core.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.database.DatabaseOpener;
import cn.lanvitor.biz.account.state.AccountGlobals;

import java.io.File;
import java.util.HashMap;

public class DbBaseDao {

	public DbBaseDao(String loggerTag, String dirPath,
			String fileName, int version, String tableName,
			String createTableScript, boolean isExtralAvailable,
			String dropTableScript) {

		logTag = loggerTag;
		dbDir = dirPath;
		dbName = fileName;
		this.version = version;
		this.tableName = tableName;
		this.createSql = createTableScript;
		this.context = AccountGlobals.context;
		useSdCard = isExtralAvailable;

		// Runs last, because initDatabase reads the fields assigned above.
		initDatabase();
	}

	protected String logTag;
	protected String tableName;
	String createSql;
	int version;

	protected Context context;
	private boolean useSdCard;
	private boolean usingExternal;
	
	private String dbPath;
	private String dbName;
	private String dbDir;
	
	private SQLiteDatabase database;
	private DbOpenHelper helper;

	/**
	 * Also stamps the file with this.version, so the next open sees it as current.
	 */
	private void recreateTable() {// 创建表
		database.execSQL(this.createSql);
		database.setVersion(this.version);
	}

	private void dropAndRecreate() {// 删除并创建表
		database.execSQL("DROP TABLE IF EXISTS " + this.tableName);
		recreateTable();
	}

	/**
	 * Static cache of helpers keyed by database name, shared by every DbBaseDao. A later instance
	 * with the same name gets the helper built for the first owner, with that owner's version and
	 * create script.
	 */
	private static final HashMap instances = new HashMap(2);

	public DbOpenHelper getHelper(Context context, String dbName) {
		DbOpenHelper dbHelper;
		if (instances.containsKey(dbName)) {
			dbHelper = (DbOpenHelper) instances.get(dbName);
		} else {
			dbHelper = new DbOpenHelper(this, context, dbName);
			instances.put(dbName, dbHelper);
		}
		return dbHelper;
	}

	private void initDatabase() {

		dbPath = dbName;

		File sdCardDir = Environment.getExternalStorageDirectory();
		// Falls back to the bare file name when external storage is missing, not writable, or not
		// wanted.
		if (sdCardDir == null || !sdCardDir.canWrite() || !useSdCard) {
			dbPath = dbName;
		} else {// 存在SD卡并可以写入
			File storagePath = new File(sdCardDir.getAbsolutePath() + dbDir);
			boolean pathExists = storagePath.exists();
			if (pathExists) {
				dbPath = sdCardDir.getAbsolutePath() + dbDir + "/" + dbName;
			} else {
				pathExists = storagePath.mkdirs();
				if (pathExists) {
					dbPath = sdCardDir.getAbsolutePath() + dbDir + "/" + dbName;
				} else
					dbPath = dbName;
			}
		}
		AccountLogger.debug("DBBaseDao", "checkSDCfg", "DB Path:" + dbPath);
		// A path equal to the bare name means the private database was chosen. Any directory
		// prefix means the external file is used.
		if (dbPath.equalsIgnoreCase(dbName.toLowerCase())) {
			helper = getHelper(context, dbPath);
			usingExternal = false;
		} else {
			// 先打开外置数据库
			usingExternal = true;
			String extralDb = dbPath;
			database = DatabaseOpener.openWritable(extralDb);
			// 打开内部数据库，并用日志标记是否出现异常
			helper = getHelper(context, dbName);
			StringBuilder error = new StringBuilder(
					"数据库创建或更新失败@" + extralDb + " ");
			if (database != null) {
				try {
					// Version 0 is a new file, so the table is created. A lower version drops the
					// table and recreates it, which discards its rows. A failure is appended to
					// the error text and logged, not rethrown.
					if (database.getVersion() == 0) {
						recreateTable();
					} else if (database.getVersion() < version) {
						dropAndRecreate();
					}
				} catch (Exception e) {
					error.append(e.getMessage());
					AccountLogger.error("DBBaseDao", "checkSDCfg", error.toString());
				}
			}
		}
	}
	
	/**
	 * In external mode the file is opened again on every call instead of reusing the database
	 * opened during init.
	 */
	protected SQLiteDatabase getWritableDb() {
		if (usingExternal && useSdCard) {
			return DatabaseOpener.openWritable(this.dbPath);
		}
		return helper.getWritableDatabase();
	}
}
