/*
 * Reads and deletes rows of the favorites table through the database handles of BaseDao, built on
 * the application's DatabaseProvider. getFavorites maps each row to a FavoriteGame, newest
 * timestamp first, and removeFavorite deletes by game id. Both catch any exception, pass it to
 * Logger and return their default value instead of throwing.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.FavoriteGame;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao extends BaseDao {

    private FavoriteDao() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }

    /**
     * Cursor indexes 0 to 11 follow the order of the SELECT list, so changing the list means
     * renumbering the getters below. If a row fails partway through, the rows already mapped are
     * still returned, and an empty list covers both no favorites and an early failure.
     */
    public List getFavorites() {
		Cursor c = null;
		List result = new ArrayList();
		try {
			c = getReadableDb().rawQuery(
					"SELECT game_id, title, version_name, " +
					"version_code, url, app_url, " +
					"app_icon_url, app_icon_dest_path, " +
					"file_length, game_type, category, " +
					"timestamp FROM favorites ORDER BY " +
					"timestamp DESC", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					final int gameId = c.getInt(0);
					final String title = c.getString(1);
					final String versionName = c.getString(2);
					final int versionCode = c.getInt(3);
					final String url = c.getString(4);
					final String appUrl = c.getString(5);
					final String appIconUrl = c.getString(6);
					final String appIconDestPath = c.getString(7);
					final int fileLength = c.getInt(8);
					final int gameType = c.getInt(9);
					final String category = c.getString(10);
					final String timestamp = c.getString(11);
					result.add(new FavoriteGame(gameId, title, versionName,
							versionCode, url, appUrl, appIconUrl, appIconDestPath,
							fileLength, gameType, category, timestamp));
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

    public int removeFavorite(int gameId) {
        // Stays -1 only when the delete throws, so callers can tell a failure apart from 0 rows
        // deleted.
        int result = -1;
        try {
			SQLiteDatabase db = getWritableDb();
			result = db.delete("favorites", "game_id=" + gameId, null);
		} catch (Exception e) {
		    Logger.logException(e);
		}
		return result;
    }
}
