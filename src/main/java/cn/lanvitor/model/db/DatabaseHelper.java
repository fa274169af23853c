/*
 * Defines the schema of the app's main SQLite file and creates it through SQLiteOpenHelper.
 * onCreate runs every statement of CREATE_TABLES in array order, and onUpgrade reruns the same
 * list. Each statement uses IF NOT EXISTS, so on a file that already holds some tables only the
 * missing ones are added. Existing tables, their columns and their rows are left untouched, so a
 * changed column definition is not applied to a table that already exists.
 */
package cn.lanvitor.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates every table of the main database. Several DAOs read rows by column index, so the column
 * order below must stay as it is.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Names the file in the app's databases directory; a different name would open a new, empty
	 * database beside the old one.
	 */
	private static final String DB_NAME = "lanvitor_main.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade only when a file's stored version is below this value. At
	 * 1, a file is either new and goes through onCreate, or is already current and triggers
	 * neither callback.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Unique constraints here decide what a repeated insert does. download_list_new2 allows one
	 * row per (game_id, pkg_name), packets and packets_cache one per (id, pkg_name), and
	 * net_game_notification one per (target_id, alarm_type). A second row with the same pair fails
	 * or replaces according to the conflict mode the DAO uses. The timestamp columns default to
	 * CURRENT_TIMESTAMP, which SQLite fills with UTC text of the form YYYY-MM-DD HH:MM:SS.
	 */
	private static final String[] CREATE_TABLES =
	{
		"CREATE TABLE IF NOT EXISTS bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, "
				+ "url_hash TEXT UNIQUE, game_id TEXT, game_name TEXT, logo TEXT, "
				+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)",
		"CREATE TABLE IF NOT EXISTS cache (key TEXT PRIMARY KEY, value TEXT, expire_time INTEGER)",
		"CREATE TABLE IF NOT EXISTS comment (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, comment TEXT, "
				+ "rating INTEGER, comment_time INTEGER)",
		"CREATE TABLE IF NOT EXISTS download_list_new2 (game_id INTEGER, pkg_name TEXT, app_name TEXT, "
				+ "version_name TEXT, version_code INTEGER, app_url TEXT, app_dest_path TEXT, app_icon_url TEXT, "
				+ "app_icon_dest_path TEXT, signature TEXT, downloaded_bytes INTEGER DEFAULT 0, "
				+ "file_length INTEGER DEFAULT 0, state INTEGER DEFAULT 0, error_state INTEGER DEFAULT 0, "
				+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, game_type INTEGER DEFAULT 0, category TEXT, "
				+ "id INTEGER DEFAULT 0, ch_id TEXT, is_default_ch INTEGER DEFAULT 0, old_game_id INTEGER DEFAULT 0, "
				+ "UNIQUE (game_id, pkg_name))",
		"CREATE TABLE IF NOT EXISTS download_list_packet_new (id INTEGER UNIQUE, game_id INTEGER, pkg_name TEXT, "
				+ "app_name TEXT, version_name TEXT, version_code INTEGER, app_url TEXT, app_dest_path TEXT, "
				+ "app_icon_url TEXT, app_icon_dest_path TEXT, signature TEXT, downloaded_bytes INTEGER DEFAULT 0, "
				+ "file_length INTEGER DEFAULT 0, state INTEGER DEFAULT 0, error_state INTEGER DEFAULT 0, "
				+ "game_type INTEGER DEFAULT 0, category TEXT, versionUpdateDesc TEXT, "
				+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)",
		"CREATE TABLE IF NOT EXISTS favorites (game_id INTEGER PRIMARY KEY, title TEXT, version_name TEXT, "
				+ "version_code INTEGER, url TEXT, app_url TEXT, app_icon_url TEXT, app_icon_dest_path TEXT, "
				+ "file_length INTEGER, game_type INTEGER, category TEXT, "
				+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)",
		"CREATE TABLE IF NOT EXISTS book_gifts (_id INTEGER PRIMARY KEY AUTOINCREMENT, gift_id INTEGER, "
				+ "game_id INTEGER, package_name TEXT, title TEXT, summary TEXT, icon_url TEXT, icon_dest_path TEXT, "
				+ "expired INTEGER DEFAULT 1, get_gift_time INTEGER)",
		"CREATE TABLE IF NOT EXISTS my_gifts (_id INTEGER PRIMARY KEY AUTOINCREMENT, gift_id INTEGER, "
				+ "game_id INTEGER, package_name TEXT, gift_code TEXT, pickup_type INTEGER, is_transfer INTEGER, "
				+ "is_multi INTEGER, title TEXT, summary TEXT, icon_url TEXT, icon_dest_path TEXT, "
				+ "expired INTEGER DEFAULT 1, valid_time_begin INTEGER, valid_time_end INTEGER)",
		"CREATE TABLE IF NOT EXISTS ignore_upgrade (pkg_name TEXT UNIQUE)",
		"CREATE TABLE IF NOT EXISTS interested_game (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, "
				+ "package_name TEXT, title TEXT, summary TEXT, icon_url TEXT, icon_dest_path TEXT, uc_id INTEGER)",
		"CREATE TABLE IF NOT EXISTS net_game_notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, "
				+ "target_id INTEGER, alarm_type INTEGER, title TEXT, content TEXT, get_gift_time INTEGER, url TEXT, "
				+ "status INTEGER, valid_start INTEGER, valid_end INTEGER, show_start TEXT, show_end TEXT, "
				+ "uc_id INTEGER, type_id TEXT, UNIQUE (target_id, alarm_type))",
		"CREATE TABLE IF NOT EXISTS network_monitor_apps (pkg_name TEXT PRIMARY KEY, wifi INTEGER, gprs INTEGER, "
				+ "start_time INTEGER, end_time INTEGER)",
		"CREATE TABLE IF NOT EXISTS notifications_tb (code INTEGER UNIQUE, type INTEGER, title TEXT, content TEXT, "
				+ "show_time INTEGER, url TEXT, status INTEGER, valid_start INTEGER, valid_end INTEGER, "
				+ "show_start TEXT, show_end TEXT)",
		"CREATE TABLE IF NOT EXISTS packets (id INTEGER, game_id INTEGER, pkg_name TEXT, app_name TEXT, "
				+ "packet_name TEXT, packet_path TEXT, app_icon_url TEXT, packet_bytes INTEGER, UNIQUE (id, pkg_name))",
		"CREATE TABLE IF NOT EXISTS packets_cache (id INTEGER, game_id INTEGER, pkg_name TEXT, app_name TEXT, "
				+ "packet_name TEXT, packet_path TEXT, app_icon_url TEXT, packet_bytes INTEGER, UNIQUE (id, pkg_name))",
		"CREATE TABLE IF NOT EXISTS debuglog (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, priority INTEGER, "
				+ "insert_time INTEGER, extend1 INTEGER, extend2 TEXT)",
		"CREATE TABLE IF NOT EXISTS stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, priority INTEGER, "
				+ "insert_time INTEGER, extend1 INTEGER, extend2 TEXT)"
	};

	public DatabaseHelper(Context context)
	{
		// A null CursorFactory selects the default cursors. The file is not opened here but on the
		// first getReadableDatabase or getWritableDatabase call, and onCreate or onUpgrade runs at
		// that point.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, none of
		// the tables are kept and the file's version stays unset, so the next open tries the whole
		// list again.
		for (String sql : CREATE_TABLES)
		{
			db.execSQL(sql);
		}
	}

	/**
	 * A file below DB_VERSION gets every table in the list that it lacks, while tables it already
	 * has keep their old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Tables are created with IF NOT EXISTS, so this only adds the ones an older file lacks.
		onCreate(db);
	}
}
