/*
 * Opens the private copy of a DbBaseDao database, taking the schema version, create script, table
 * name and log tag from its owner.
 */
package cn.lanvitor.biz.account.core.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbOpenHelper extends SQLiteOpenHelper{
	
	final DbBaseDao owner;
	
	DbOpenHelper(DbBaseDao d,Context context, String name){
		super(context, name, null, d.version);
		owner = d;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(owner.createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(owner.logTag, "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		// Drops the owner's table and runs the create script again, so an upgrade discards all
		// stored rows.
		db.execSQL("DROP TABLE IF EXISTS " + owner.tableName);
		onCreate(db);
	}
}
