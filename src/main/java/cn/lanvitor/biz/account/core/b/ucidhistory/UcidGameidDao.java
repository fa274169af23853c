/*
 * Reads and writes the ucid_game table of account, game id, game name and last login time in
 * either the local or the shared database. Sync code calls loadAll, insertHistory and
 * updateHistory with a dbType, where 0 selects the local database. insertOrUpdateUcidGameid
 * records the current login from AccountGlobals. removeDuplicates and deleteInvalidGameIds clean
 * the table. removeDuplicates and loadAll hold the inherited lock while they use the database
 * directly.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import cn.lanvitor.biz.account.core.database.GameSdkDb;
import cn.lanvitor.biz.account.core.model.TicketInfo;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class UcidGameidDao extends GameSdkDb {
    /**
     * Column list used by both table queries; its names match the keys written by toContentValues
     * and buildCurrentValues.
     */
    private static String[] columns = {
		"account",
		"game_id",
		"game_name",
		"last_login_time",
	};
	
	/**
	 * For example, qualifiedAs("account", "a") gives "ucid_game.account a".
	 */
	public static String qualifiedAs(String column, String alias) {
		return "ucid_game." + column + " " + alias;
	}
	
	public static String qualifiedAsSelf(String column) {
		return qualifiedAs(column, column);
	}
	
	public static String qualified(String column) {
		return "ucid_game." + column;
	}
	
	// 对数据库中的ucidgameid进行更新或插入
    public boolean insertOrUpdateUcidGameid()
    {
    	boolean result = false;
    	ContentValues cv = buildCurrentValues();
		if (cv != null) {
			// An update comes first and an insert only follows when no row has the app key and the
			// fixed game id, so each key pair keeps one row. The method returns false without
			// writing when the configuration is invalid.
			int n = update(cv, "account=" + DatabaseUtils.sqlEscapeString(AccountGlobals.appKey) + " and "
		    		+ "game_id=" + 79532, "ucid_game");
			Logger.debug("dbg UcidGameidDao insertOrUpdateUcidGameid values: " + cv.toString());
			if (n == 0) {
				Logger.debug("dbg UcidGameidDao insertOrUpdateUcidGameid 更新失败,需要插入");
				result = insert(cv, "ucid_game");
			} else {
				result = true;
			}
		}
		return result;
    }
	
	// 用于数据同步，插入记录
	public boolean insertHistory(TicketInfo ticketInfo, int dbType) {
		ContentValues value = toContentValues(ticketInfo);
		Logger.debug("dbg UcidGameidDao insertUcidGameidHistory values: " + value.toString() + " dbType=" + (dbType == 0 ? "USEDB_INTERNAL" : "SDCARD"));
		return insert(value, "ucid_game", dbType);
	}
	
	// 用于数据同步，更新记录
	public int updateHistory(TicketInfo ticketInfo, int dbType) {
		int n = 0;
		String account = ticketInfo.getAccount();
		int gameId = ticketInfo.getType();
		// An update with a null or empty account is skipped and reports 0 rows changed.
		if (account != null && account.length() != 0) {
			ContentValues value = toContentValues(ticketInfo);
			String where = "account=" + DatabaseUtils.sqlEscapeString(account) + " and game_id=" + gameId;
			Logger.debug("dbg UcidGameidDao updateUcidGameidHistory where=" + where + " dbType=" + (dbType == 0 ? "USEDB_INTERNAL" : "SDCARD"));
			n = update(value, where, "ucid_game", dbType);
		}
		return n;
	}
	
	// 加载所有记录，用于数据同步
	public ArrayList loadAll(int dbType) { //whereClause, whereArgs, groupBy, having, orderBy
		ArrayList ret = new ArrayList();
		synchronized (lock) {
			Cursor cursor = null;
			try {
				// A dbType of 0 selects the local database; any other value selects the shared
				// one.
				SQLiteDatabase db = dbType == 0 ? getLocalWritableDatabase() : getSharedWritableDatabase();
				SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
				sb.setTables("ucid_game");
				cursor = sb.query(db, columns, null, null, null, null, null);
				while (cursor.moveToNext()) {
					TicketInfo ti = new TicketInfo();
					ti.setAccount(cursor.getString(cursor.getColumnIndex("account")));
					ti.setType(cursor.getInt(cursor.getColumnIndex("game_id")));
					ti.setTicket(cursor.getString(cursor.getColumnIndex("game_name")));
					ti.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
					ret.add(ti);
				}
			} catch (Exception ex) {
				// On error, the records read so far are returned, possibly an empty list.
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}
	
	private boolean isConfigValid() {
		// loginParams.getAccount() must not be null, or this check throws.
		return !StringUtils.isEmpty(AccountGlobals.appKey) && AccountGlobals.loginParams.getAccount().length() != 0
				&& AccountGlobals.baseUrl != null && AccountGlobals.baseUrl.length() != 0;
	}
	
	private ContentValues buildCurrentValues() {
		ContentValues cv = null;
		// Returns null when the configuration is invalid, and insertOrUpdateUcidGameid then writes
		// nothing.
		if (isConfigValid()) {
			cv = new ContentValues();
			cv.put("account", AccountGlobals.appKey);
			cv.put("game_id", 79532);
			cv.put("game_name", AccountGlobals.baseUrl);
			cv.put("last_login_time", System.currentTimeMillis());
		}
		return cv;
	}
	
	public void removeDuplicates(int dbType) {
		SQLiteDatabase db = null;
		ArrayList duplicateRecords = new ArrayList();
		synchronized (lock) {
			Cursor cursor = null;
        	int i = 0;
        	try {
	        	db = dbType == 0 ? getLocalWritableDatabase() : getSharedWritableDatabase();
	        	SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
	    		sb.setTables("ucid_game");
				// Grouping by account and game_id with count(*) > 1 returns one row per duplicated
				// pair; SQLite fills the other columns from a row in that group.
				cursor = sb.query(db, columns, null, null, "account, game_id", "count(*) > 1 ", null);
	        	while (cursor.moveToNext()) {
					TicketInfo ti = new TicketInfo();
					ti.setAccount(cursor.getString(cursor.getColumnIndex("account")));
					ti.setType(cursor.getInt(cursor.getColumnIndex("game_id")));
					ti.setTicket(cursor.getString(cursor.getColumnIndex("game_name")));
					ti.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
					duplicateRecords.add(ti);
				}
	        	// The delete and the reinserts share one transaction, so a failure part way leaves
	        	// the table unchanged.
	        	db.beginTransaction();
				if (duplicateRecords.size() > 0) {
					String commaSepratedArgs = "(";
					// One slot per duplicated account.
					String[] whereArgs2 = new String[duplicateRecords.size()];
					i = 0;
					Iterator it = duplicateRecords.iterator();
					while (it.hasNext()) {
						TicketInfo ti = (TicketInfo) it.next();
						// An account with two duplicated game ids is bound twice, which does not
						// change the IN match.
						whereArgs2[i] = ti.getAccount();
						commaSepratedArgs += "?,";
						i++;
					}
					
					// 删除重复记录
					commaSepratedArgs = commaSepratedArgs.endsWith(",") ? commaSepratedArgs.substring(0, commaSepratedArgs.length() - 1) : commaSepratedArgs;
					commaSepratedArgs += ")";
					// The delete only touches rows of the listed accounts whose game_id occurs more than
					// once for that account.
					db.delete("ucid_game", "account in" + commaSepratedArgs + " and game_id in (select t.game_id from ucid_game t where t.account = ucid_game.account group by t.game_id having count(*) > 1)", whereArgs2);
					
					// 插入重复记录
					String insertSql = "insert into ucid_game(account, game_id, game_name, last_login_time) values(?, ?, ?, ?)";
					SQLiteStatement insertStmt = db.compileStatement(insertSql);
					it = duplicateRecords.iterator();
					try {
	                // Example: rows (u1, 5, t1), (u1, 5, t2) and (u1, 6, t3) give one group. The
	                // delete removes both game 5 rows, and this loop puts back a single game 5
	                // row, leaving two rows.
	                while (it.hasNext()) {
	                    TicketInfo ti = (TicketInfo) it.next();
		                insertStmt.bindString(1, ti.getAccount());
						insertStmt.bindLong(2, ti.getType());
						insertStmt.bindString(3, ti.getTicket());
						insertStmt.bindLong(4, ti.getLastLoginTime());
						insertStmt.executeInsert();
	                }
					} finally {
						insertStmt.close();
					}
	                
	                // The transaction is marked successful only when duplicates were found; with
	                // none, endTransaction closes a transaction that made no changes.
	                db.setTransactionSuccessful();
				}
        	} catch (Exception e) {
        		Logger.error(e);
        	} finally {
        		// Errors from ending the transaction are logged here rather than thrown, and the
        		// cursor is still closed afterwards.
        		try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.error(e);
                }
				if (cursor != null) {
					cursor.close();
				}
			}
        }
	}
	
	/**
	 * 删除无效游戏标识
	 */
	public int deleteInvalidGameIds(int dbType) {
		// Removes rows whose game_id equals any of four literal values and returns the count that
		// delete reports.
		String where = "game_id='\uff0d9'" + " or " + "game_id='-9'" + " or " + "game_id='9'" + " or " + "game_id='9game'";
		return delete(where, "ucid_game", dbType);
	}
	
	// 用于TicketInfo对象存入数据库中
	private ContentValues toContentValues(TicketInfo ticketInfo) {
		ContentValues ucidGameidCV = null;
		// A null TicketInfo gives null values instead of an empty set.
		if (ticketInfo != null) {
			ucidGameidCV = new ContentValues();
			ucidGameidCV.put("account", ticketInfo.getAccount());
			ucidGameidCV.put("game_id", ticketInfo.getType());
			ucidGameidCV.put("game_name", ticketInfo.getTicket());
			ucidGameidCV.put("last_login_time", ticketInfo.getLastLoginTime());
			Logger.debug("dbg UcidGameidDao parseUcidGameid " + ucidGameidCV.toString());
		}
		return ucidGameidCV;
	}

	public void clearTable() {
		// Clears the table in the local database (dbType 0) only.
		clearTable("ucid_game", 0);
	}
	
}
