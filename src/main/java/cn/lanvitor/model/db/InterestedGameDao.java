/*
 * Manages followed games in the interested_game table, keyed by a game id and a user id column
 * uc_id. The four query methods share one mapping: columns 0 to 7 are read by position into a
 * FollowGame, newest _id first, and an empty summary is replaced by a localized placeholder
 * string. Deletes work per user and game, per user, for a list of games, or for the whole table.
 * Inserts handle one game or a batch inside a single transaction. Exceptions inside each try block
 * are logged, and the method returns its default instead.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InterestedGameDao extends BaseDao {

    private InterestedGameDao() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }

    /**
     * Reads the whole table for every user. If a row fails mid-loop, the rows already read stay in
     * the list.
     */
    public ArrayList getAllInterestedGames() {
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        try {
        	cursor = getReadableDb().query("interested_game", null, null, null, null, null, "_id DESC");
        	if (cursor != null && cursor.moveToFirst()) {
        		while (!cursor.isAfterLast()) {
        			int id = cursor.getInt(0);
        			int gameId = cursor.getInt(1);
        			String packageName = cursor.getString(2);
        			String title =cursor.getString(3);
        			String summary = cursor.getString(4);
        			String iconUrl = cursor.getString(5);
        			String iconDestPath = cursor.getString(6);
        			int uc_id = cursor.getInt(7);
					// TextUtils.isEmpty is true for both null and "", so either one gets the
					// placeholder text from the application's resources.
					if (TextUtils.isEmpty(summary)) {
						summary = NineGameClientApplication.getInstance()
								.getString(R.string.interested_game_no_summary);
					}
        			FollowGame followGame = new FollowGame(id, gameId, packageName, title, summary, iconUrl, iconDestPath, uc_id);
        			result.add(followGame);
        			cursor.moveToNext();
        		}
        	}
		} catch (Exception e) {
		    Logger.logException(e);
		}finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return result;
	}
    
    /**
	 * 方法说明：获取用户关注的游戏
	 */
	public ArrayList getInterestedGamesByUser(String uc_id) {
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        try {
        	cursor = getReadableDb().query("interested_game", null, "uc_id=?", new String[] { String.valueOf(uc_id)}, null, null, "_id DESC");
        	if (cursor != null && cursor.moveToFirst()) {
        		while (!cursor.isAfterLast()) {
        			int id = cursor.getInt(0);
        			int gameId = cursor.getInt(1);
        			String packageName = cursor.getString(2);
        			String title =cursor.getString(3);
        			String summary = cursor.getString(4);
        			String iconUrl = cursor.getString(5);
        			String iconDestPath = cursor.getString(6);
        			int uc_id1 = cursor.getInt(7);
					if (TextUtils.isEmpty(summary)) {
						summary = NineGameClientApplication.getInstance()
								.getString(R.string.interested_game_no_summary);
					}
        			FollowGame followGame = new FollowGame(id, gameId, packageName, title, summary, iconUrl, iconDestPath, uc_id1);
        			result.add(followGame);
        			cursor.moveToNext();
        		}
        	}
		} catch (Exception e) {
		    Logger.logException(e);
		}finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return result;
	}
	
	/**
	 * 方法说明：获取用户关注的某一款游戏
	 */
	public ArrayList getInterestedGame(String uc_id, String gameId) {
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        try {
        	// Both ids are bound as text. Returns every matching row, so an empty list means the
        	// user does not follow this game or the query failed.
        	cursor = getReadableDb().query("interested_game", null, "uc_id=? and game_id=?", new String[] { uc_id, gameId}, null, null, "_id DESC");
        	if (cursor != null && cursor.moveToFirst()) {
        		while (!cursor.isAfterLast()) {
        			int id = cursor.getInt(0);
        			int gameId1 = cursor.getInt(1);
        			String packageName = cursor.getString(2);
        			String title =cursor.getString(3);
        			String summary = cursor.getString(4);
        			String iconUrl = cursor.getString(5);
        			String iconDestPath = cursor.getString(6);
        			int uc_id1 = cursor.getInt(7);
					if (TextUtils.isEmpty(summary)) {
						summary = NineGameClientApplication.getInstance()
								.getString(R.string.interested_game_no_summary);
					}
        			FollowGame followGame = new FollowGame(id, gameId1, packageName, title, summary, iconUrl, iconDestPath, uc_id1);
        			result.add(followGame);
        			cursor.moveToNext();
        		}
        	}
		} catch (Exception e) {
		    Logger.logException(e);
		}finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return result;
	}
	
	/**
	 * 方法说明：获取用户以外的用户关注的游戏
	 */
	public ArrayList getOtherUsersInterestedGames(String ucId) {
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        try {
        	// Selects rows of every other user. Under SQL comparison rules, rows whose uc_id is
        	// NULL match neither = nor <>, so they are left out.
        	cursor = getReadableDb().query("interested_game", null, "uc_id<>?", new String[] { String.valueOf(ucId)}, null, null, "_id DESC");
        	if (cursor != null && cursor.moveToFirst()) {
        		while (!cursor.isAfterLast()) {
        			int id = cursor.getInt(0);
        			int gameId = cursor.getInt(1);
        			String packageName = cursor.getString(2);
        			String title =cursor.getString(3);
        			String summary = cursor.getString(4);
        			String iconUrl = cursor.getString(5);
        			String iconDestPath = cursor.getString(6);
        			int uc_id1 = cursor.getInt(7);
					if (TextUtils.isEmpty(summary)) {
						summary = NineGameClientApplication.getInstance()
								.getString(R.string.interested_game_no_summary);
					}
        			FollowGame followGame = new FollowGame(id, gameId, packageName, title, summary, iconUrl, iconDestPath, uc_id1);
        			result.add(followGame);
        			cursor.moveToNext();
        		}
        	}
		} catch (Exception e) {
		    Logger.logException(e);
		}finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return result;
	}
	
	/**
     *  删除用户关注的一款游戏
     */
    public int deleteInterestedGame(String uc_id, String gameId) {
        int result = 0;
        try {
        	// Returns the number of deleted rows, and 0 also covers a caught exception.
        	result = getWritableDb().delete("interested_game", "uc_id=? and game_id=?", new String[]{uc_id, gameId});
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
    
    /**
     * Deletes every game the user follows.
     */
    public int deleteInterestedGamesByUser(String uc_id) {
        int result = 0;
        try {
            // Removes only this user's rows. Returns the number of rows deleted, or 0 on
            // exception.
            result = getWritableDb().delete("interested_game", "uc_id=?", new String[]{uc_id});
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * 删除关注的游戏
     */
    public int deleteInterestedGames(String uc_id, String[] games) {
    	int result = 0;
    	try {
        	// Puts uc_id in slot 0 and the game ids after it, to match the clause built below. For
        	// example, uc_id "3" with games {"7","9"} gives params {"3","7","9"} and the clause
        	// "uc_id=? and game_id in (?,?)".
        	String[] params=new String[games.length + 1];
        	params[0]=uc_id;
        	// params.length-1 equals games.length, so every game id is copied.
        	System.arraycopy(games, 0, params, 1, params.length-1);
        	StringBuilder s = new StringBuilder();
        	for (int i = 0; i < games.length; i++) {
        		s.append('?').append(',');
        	}
        	String ss = s.toString();
        	// Drops the trailing comma that the loop leaves after the last placeholder.
        	if (ss.endsWith(",")) {
        		ss = ss.substring(0, ss.length()-1);
        	}
            result = getWritableDb().delete("interested_game", "uc_id=? and game_id in (" + ss + ")", params);
        } catch (Exception e) {
            Logger.logException(e);
            // Unlike the other deletes, a failure here returns -1, so callers can tell it apart
            // from 0 rows deleted.
            result = -1;
        }
        return result;
    }

    /**
     * 判断当前游戏是用户否已关注
     * @param gameId
     * @return
     */
	public boolean isInterested(int gameId, int uc_id) {
		Cursor cursor = null;
		boolean flag=false;
		try {
			SQLiteDatabase db=getReadableDb();
			// Projects the constant 1 because only whether a row exists matters, not its data.
			cursor=db.query("interested_game", new String[]{"1"}, "game_id=? and uc_id=?", new String[]{String.valueOf(gameId), String.valueOf(uc_id)}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				flag=true;
			}
		} catch (Exception e) {
		    Logger.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}
	
	/**
	 * 获取关注游戏id列表
	 * @param gameIds
	 * @return
	 */
    public HashMap queryInterestedGameMap(int[] gameIds) {
    	Cursor cursor = null;
    	HashMap result = new HashMap();
    	// Returns an empty map before touching the database, which also guarantees the loop below
    	// appends at least one comma for the delete to remove.
    	if (gameIds == null || gameIds.length == 0) {
    		return result;
    	}
        SQLiteDatabase db = getReadableDb();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        // Game ids are ints, so they are written straight into the IN list. For example, {4,8}
        // builds "(4,8," and then becomes "(4,8)".
        for (int i = 0; i < gameIds.length; i++) {
        	whereClause.append(gameIds[i] + ",");
        }
        whereClause.delete(whereClause.lastIndexOf(","), whereClause.length());
        whereClause.append(")");
        try {
        	// Matches rows of any uc_id. Each followed id is mapped to true, and ids with no row
        	// are absent from the map.
        	cursor = db.rawQuery("SELECT game_id FROM interested_game WHERE game_id IN " + whereClause.toString(), null);
        	// The cursor starts before the first row, so moveToNext alone visits every row,
        	// including none.
        	while (cursor.moveToNext()) {
    			result.put(cursor.getInt(0), true);
        	}
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     *  insert a interested game,
     * @param game
     * @return
     */
    public long insertInterestedGame(FollowGame game) {
        long result = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("game_id", game.gameId);
            values.put("package_name", game.packageName);
            values.put("title", game.title);
            values.put("summary", game.summary);
            values.put("icon_url", game.iconUrl);
            values.put("icon_dest_path", game.iconDestPath);
            values.put("uc_id", game.ucId);
            result = db.insert("interested_game", null, values);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
    
    /**
     * 插入关注游戏
     * @param games
     * @return
     */
    public boolean insertInterestedGames(ArrayList games) {
        // The statement is compiled once and rebound for each game, and all rows share one
        // transaction. If any insert or bind throws, the catch ends the transaction without
        // marking it successful, so the whole batch rolls back and false is returned. Android's
        // bindString throws on null, so a game with a null text field fails the batch.
        SQLiteDatabase db = getWritableDb();
        SQLiteStatement insertInterestedGame = null;
        String sql = "insert into interested_game(game_id, package_name, title, summary, icon_url, icon_dest_path, uc_id) " +
        		"values(?, ?, ?, ?, ?, ?, ?)";

        try {
            insertInterestedGame = db.compileStatement(sql);
            db.beginTransaction();

			Iterator it = games.iterator();
			while (it.hasNext()) {
				FollowGame fg = (FollowGame) it.next();
                insertInterestedGame.bindLong(1, fg.gameId);
                insertInterestedGame.bindString(2, fg.packageName);
                insertInterestedGame.bindString(3, fg.title);
                insertInterestedGame.bindString(4, fg.summary);
                insertInterestedGame.bindString(5, fg.iconUrl);
                insertInterestedGame.bindString(6, fg.iconDestPath);
                insertInterestedGame.bindLong(7, fg.ucId);
                insertInterestedGame.executeInsert();
            }
            // The success mark must come before endTransaction for the inserts to commit.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.error(e);
            try {
                db.endTransaction();
            } catch (Exception e2) {
                Logger.error(e2);
                return false;
            }
            return false;
        } finally {
            // Runs on both the success and failure paths, so the compiled statement is always
            // released.
            if (insertInterestedGame != null) {
                insertInterestedGame.close();
            }
        }
        return true;
    }

    /**
     *  update a interested game with game id
     * @param values
     * @param gameId
     * @return
     */
    public int updateInterestedGame(ContentValues values, int gameId) {
        int changes = 0;
        try {
            SQLiteDatabase db = getReadableDb();
            String ID = "game_id=?";
            String[] args = new String[]{String.valueOf(gameId)};
            // Matches on game_id only, so the rows of every user following this game are changed.
            // Returns the changed row count, or 0 on exception.
            changes = db.update("interested_game", values, ID, args);
        } catch (Exception e) {
            Logger.logError("Interest#update interested game with game id error#" + " exception:" + e);
        }
        return changes;
    }
    /**
     *  clear all interested games,
     * @return
     */
    public int clearInterestedGames() {
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            // A null where clause deletes every row for all users.
            result = db.delete("interested_game", null, null);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }
}
