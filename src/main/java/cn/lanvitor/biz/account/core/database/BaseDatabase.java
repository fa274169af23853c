package cn.lanvitor.biz.account.core.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.biz.account.core.log.AccountLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the account DAOs. Each database file exists twice when the SD card is writable: index 0 is
 * the internal copy, index 1 the shared copy on the SD card (without an SD card both indexes name the
 * internal file). Writes run under the lock the subclass hands in.
 */
public class BaseDatabase {
	private static final HashMap helpers = new HashMap();

	protected final String tag;
	private final Object dbLock;
	private final DatabaseHelper helper;

	public BaseDatabase(String tag, ArrayList tables, int version, String dbName, String subDir, byte[] lock) {
		this(tag, tables, version, dbName, subDir, lock, true);
	}

	public BaseDatabase(String tag, ArrayList tables, int version, String dbName, String subDir, byte[] lock,
			boolean useSdCard) {
		this.tag = tag;
		this.dbLock = lock;
		synchronized (helpers) {
			DatabaseHelper h = (DatabaseHelper) helpers.get(dbName);
			if (h == null) {
				h = new DatabaseHelper(tables, version, dbName, subDir, useSdCard);
				helpers.put(dbName, h);
			}
			helper = h;
		}
	}

	public SQLiteDatabase getLocalReadableDatabase() {
		return helper.getInternalReadableDatabase();
	}

	public SQLiteDatabase getLocalWritableDatabase() {
		return helper.getInternalDatabase();
	}

	public SQLiteDatabase getSharedReadableDatabase() {
		return helper.getReadableDatabase();
	}

	public SQLiteDatabase getSharedWritableDatabase() {
		return helper.getDatabase();
	}

	public boolean isSdCardAvailable() {
		return helper.usesSdCard();
	}

	private SQLiteDatabase writable(int dbIndex) {
		return dbIndex == 0 ? getLocalWritableDatabase() : getSharedWritableDatabase();
	}

	public boolean insert(ContentValues values, String table) {
		return insert(values, table, 1);
	}

	public boolean insert(ContentValues values, String table, int dbIndex) {
		synchronized (dbLock) {
			try {
				return writable(dbIndex).insert(table, null, values) != -1;
			} catch (Exception e) {
				AccountLogger.warn(tag, "insert", table + " " + e.getMessage());
				return false;
			}
		}
	}

	public int update(ContentValues values, String where, String table) {
		return update(values, where, table, 1);
	}

	/**
	 * Returns the number of rows changed (0 on error).
	 */
	public int update(ContentValues values, String where, String table, int dbIndex) {
		synchronized (dbLock) {
			try {
				return writable(dbIndex).update(table, values, where, null);
			} catch (Exception e) {
				AccountLogger.warn(tag, "update", table + " " + e.getMessage());
				return 0;
			}
		}
	}

	public int delete(String where, String table, int dbIndex) {
		synchronized (dbLock) {
			try {
				return writable(dbIndex).delete(table, where, null);
			} catch (Exception e) {
				AccountLogger.warn(tag, "delete", table + " " + e.getMessage());
				return 0;
			}
		}
	}

	/**
	 * Removes every row of the table.
	 */
	public void clearTable(String table, int dbIndex) {
		delete(null, table, dbIndex);
	}

	public int countRows(String table, int dbIndex) {
		synchronized (dbLock) {
			try {
				SQLiteDatabase db = dbIndex == 0 ? getLocalReadableDatabase() : getSharedReadableDatabase();
				return (int) DatabaseUtils.queryNumEntries(db, table);
			} catch (Exception e) {
				AccountLogger.warn(tag, "countRows", table + " " + e.getMessage());
				return 0;
			}
		}
	}

	/**
	 * Doubles single quotes for a value placed inside '...' in SQL text.
	 */
	public static String escape(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
}
