/*
 * Serves two SQLite tables, "stat" and "debuglog", through a content provider backed by a shared
 * database helper. Each CRUD method resolves its URI to a table name through getType and then
 * calls the matching SQLiteDatabase method directly. Selection, arguments and values pass through
 * unchanged.
 */
package cn.lanvitor.system.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import cn.lanvitor.model.db.DatabaseHelper;
import cn.lanvitor.model.db.DatabaseProvider;

public class NineGameProvider extends ContentProvider {

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private DatabaseHelper database;

	static {
		// 定义uri和UriMatcher直接的关系
		uriMatcher.addURI("cn.lanvitor.privider", "stat", 1);
		uriMatcher.addURI("cn.lanvitor.privider", "debuglog", 2);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database.getWritableDatabase().delete(getType(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Returns a table name, not a MIME type, because every other method uses it as the table
		// argument. An unmatched URI throws, so no query or write runs for it.
		switch (uriMatcher.match(uri)) {
		case 0x1:
			type = "stat";
			break;
		case 0x2:
			type = "debuglog";
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = database.getWritableDatabase().insert(getType(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null result; otherwise a
		// new row id of 5 yields the URI ".../stat/5".
		if (id != -1) {
			uri = Uri.withAppendedPath(uri, String.valueOf(id));
		} else {
			uri = null;
		}
		return uri;
	}

	@Override
	public boolean onCreate() {
		// The application context keeps the shared helper from holding on to a shorter-lived
		// context.
		database = DatabaseProvider.getInstance(getContext().getApplicationContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database.getReadableDatabase().query(getType(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database.getWritableDatabase().update(getType(uri), values, selection, selectionArgs);
	}

}
