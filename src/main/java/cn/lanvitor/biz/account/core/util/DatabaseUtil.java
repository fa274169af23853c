/*
 * Inspects SQLite's schema table to tell whether a table exists and whether its CREATE statement
 * contains a given text, as checks before schema changes. Both methods print query errors and
 * report false.
 */
package cn.lanvitor.biz.account.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseUtil {
	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 *            表名称
	 * @param db
	 *            数据库
	 * @return boolean类型
	 */
	public static boolean tableExists(String tableName, SQLiteDatabase db) {
		boolean tableExists = false;

		Cursor cursor = null;
		try {
			// The count query returns one row; a count of 1 means the table is present, and 0
			// leaves the result false. String.valueOf turns a null name into the text "null".
			cursor = db
					.rawQuery(
							"select count(*) as c from Sqlite_master  where type ='table' and name = ? ",
							new String[] { String.valueOf(tableName) });
			while (cursor.moveToNext()) {// 这里其实只会遍历一次
				int count = cursor.getInt(cursor.getColumnIndex("c"));
				if (count == 1) {
					tableExists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return tableExists;
	}

	/**
	 * 判定表的definition是否包含了某些字符串 如判定某个字段是否存在 等，可以通过
	 * <code>tableSqlContains("sss", "aaa", db);</code> 这样来判定名为sss的表，在定义时是否有名为aaa的字段
	 * 
	 * @param tableName
	 *            表名称
	 * @param sql
	 *            要在表定义中查找的字符串
	 * @param db
	 *            数据库
	 */
	public static boolean tableSqlContains(String tableName, String sql,
			SQLiteDatabase db) {
		// A null or empty name or search text returns false without querying.
		if (!StringUtils.isNotEmpty(tableName) || !StringUtils.isNotEmpty(sql)) {
			return false;
		}

		Cursor cursor = null;
		boolean contains = false;
		try {
			cursor = db
					.rawQuery(
							"select sql from Sqlite_master  where type ='table' and name = ? ",
							new String[] { String.valueOf(tableName) });
			while (cursor.moveToNext()) {// 这里其实只会遍历一次
				String definition = cursor.getString(cursor.getColumnIndex("sql"));
				// Plain substring search over the whole statement, so searching "id" also matches
				// a column named "ucid" or any other text containing it.
				int index = definition.indexOf(sql);
				if (index >= 0) {
					contains = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contains;
	}
}
