/*
 * Keeps the package names whose upgrades are ignored in the ignore_upgrade table. Adding inserts a
 * name, removing deletes it, and the list returns names with the highest rowid first. Errors are
 * logged and turned into false, -1, or the names read so far.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class IgnoreUpgradeDao extends BaseDao {

	private IgnoreUpgradeDao() {
	    super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
	}

	public boolean addIgnoredUpgrade(String packageName) {
		boolean result = false;
		try {
			SQLiteDatabase db = getWritableDb();
			// If a table constraint rejects the row, OR IGNORE skips it without raising, so adding
			// an existing name still returns true.
			db.execSQL("INSERT OR IGNORE INTO ignore_upgrade (pkg_name) VALUES (?)",
					new Object[]{packageName});
			result = true;
		} catch (Exception e) {
		    Logger.logException(e);
		}
		return result;
	}
	
	public int removeIgnoredUpgrade(String packageName) {
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDb();
			// Returns the number of rows deleted, so 0 means the name was not stored and -1 means
			// the delete threw.
			result = db.delete("ignore_upgrade", "pkg_name=?", new String[]{packageName});
		} catch (Exception e) {
		    Logger.logException(e);
		}
		return result;
	}
	
	public List getIgnoredUpgrades() {
		Cursor c = null;
		List result = new ArrayList();
		try {
			c = getReadableDb().rawQuery(
					"SELECT pkg_name " +
					"FROM ignore_upgrade ORDER BY rowid DESC", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					result.add(c.getString(0));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
