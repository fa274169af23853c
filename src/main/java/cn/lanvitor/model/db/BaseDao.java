/*
 * Base for the SQLite data-access classes: it holds the open helper a subclass passes in and hands
 * out that helper's writable or readable database.
 */
package cn.lanvitor.model.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BaseDao
{
	protected SQLiteOpenHelper dbHelper;
	
	protected BaseDao(SQLiteOpenHelper dbHelper)
	{
		this.dbHelper = dbHelper;
	}
	
	public SQLiteDatabase getWritableDb()
	{
		return dbHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDb()
	{
		return dbHelper.getReadableDatabase();
	}
}
