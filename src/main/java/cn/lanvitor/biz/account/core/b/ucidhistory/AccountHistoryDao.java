/*
 * Keeps one login record per account in the account_history table and reads them back as
 * AccountInfo objects. Writes go through the inherited insert and update helpers. List reads run
 * baseQuery, a raw SQL that left-joins ucid_game on account, hides rows whose status is 'D' and
 * sorts newest first. Single-row reads and the full dump use SQLiteQueryBuilder on account_history
 * alone. Every read holds GameSdkDb's static lock, and dbSourceType picks the local readable
 * database when it is 0 and the shared one for any other value; the convenience overloads pass 1.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.account.core.database.BaseDatabase;
import cn.lanvitor.biz.account.core.database.GameSdkDb;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;

/**
 * 存放用户帐号登录历史
 * 
 */
public class AccountHistoryDao extends GameSdkDb {

	/**
	 * Qualifies a column with the table name so it stays unambiguous in baseQuery, where ucid_game
	 * also has account and last_login_time; "status" becomes "account_history.status".
	 */
	private static String tableColumn(String columnName){
		return "account_history." + columnName;
	}
	
	/**
	 * Builds a select-list entry such as "account_history.ticket ticket" so the cursor exposes the
	 * plain column name that getColumnIndex looks up.
	 */
	private static String aliasColumn(String columnName,String alias){
		return "account_history." + columnName + " " + alias;
	}
	
	private static String aliasSelfColumn(String columnName){
		return aliasColumn(columnName, columnName);
	}
	
	public boolean insert(AccountInfo accountInfo, int dbSourceType) {
		return insert(accountInfo.toContentValues(),"account_history", dbSourceType);
	}

	public boolean insert(AccountInfo accountInfo) {
		return insert(accountInfo, 1);
	}
	
	/**
	 * First tries to update an existing row for the account with status "U" through removeAccount.
	 * Only when no row matched (count 0) does it switch the status to "A" and insert a new row.
	 * The status is set before each call because toContentValues writes whatever status info holds
	 * at that moment.
	 */
	public boolean saveAccount(AccountInfo info){
		
		info.setStatus("U");
		int updated = removeAccount(info);
		if(updated > 0){
			return true;
		}else{
			info.setStatus("A");
			return insert(info);
		}
	}

	/**
	 * Soft delete: sets status to "D" and stamps last_login_time with the current time, so
	 * baseQuery hides the row while queryAll still returns it. A null or empty account returns 0
	 * and does not touch the database.
	 */
	public int markDeleted(AccountInfo record) {

		if (record.getAccount() == null || record.getAccount().length() == 0)
			return 0;
		// Doubles single quotes so the account can sit inside the SQL literal; o'k becomes 'o''k'.
		String whereClause = "account=" + '\'' + record.getAccount().replace("'", "''") + '\'';
		ContentValues values = new ContentValues();
		values.put("status", "D");
		values.put("last_login_time", System.currentTimeMillis());
		return update(values, whereClause, "account_history");
	}

	public void clearAll() {
		clearTable("account_history", 0);
	}

	
	/**
	 * Updates rather than deletes: every row whose account matches is overwritten with
	 * accountInfo's content values, and the count of changed rows is returned. A null or empty
	 * account gives 0.
	 */
	public int deleteAccount(AccountInfo accountInfo, int dbSourceType) {
		if (accountInfo.getAccount() == null
				|| accountInfo.getAccount().length() == 0)
			return 0;
		String whereClause = "account=" + '\''
				+ BaseDatabase.escape(accountInfo.getAccount()) + '\'';
		return update(accountInfo.toContentValues(), whereClause, "account_history",
				dbSourceType);
	}

	public int removeAccount(AccountInfo accountInfo) {
		return deleteAccount(accountInfo, 1);
	}
	
	/**
	 * Adds "and account_history.account=?" to baseQuery with account as the bound value, reads
	 * from the shared database and returns the first match or null. Rows with status 'D' never
	 * match.
	 */
	public AccountInfo findAccountRecord(String account){
		String where = " and " + tableColumn("account") + "=?";
		ArrayList tmp = queryAccounts(accountColumns, where, null, 1, account);
		if(tmp != null && tmp.size() > 0){
			return (AccountInfo)tmp.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Never returns null: an empty string comes back when no visible record exists or its ticket
	 * is null.
	 */
	public String getTicket(String account) {
		String ticket="";
		AccountInfo diskInfo=findAccountRecord(account);
		if(diskInfo!=null){
			ticket=diskInfo.getTicket();
		}
		return ticket==null?"":ticket;
	}
	
	/**
	 * 返回最新的帐号登录信息
	 */
	public AccountInfo findLatest(){
		// queryOne applies no status filter, so the newest row can be one marked 'D'.
		return queryOne(listColumns, null, null, "last_login_time DESC", 1);
	}
	
	public AccountInfo findByAccount(String account){
		String whereClause = "account=?";
		String[] args = new String[]{ account };
		return queryOne(listColumns, whereClause, args, "last_login_time DESC", 1);
	}

	/**
	 * Returns 0 when findLatest finds no row.
	 */
	public long getLastLoginTime(){
		AccountInfo acct = findLatest();
		return acct != null ? acct.getLastLoginTime() : 0;
	}
	
	/**
	 * 返回所有当前设备上可用账号信息列表，按最后登录时间做降序排序。
	 */
	public ArrayList listAccounts(int dbSourceType){
		return queryList(accountColumns,"last_login_time DESC" , dbSourceType);
	}
	public ArrayList listRecent(){
		return listAccounts(1);
	}

	private ArrayList queryList(String[] columns, String whereCause,
			int dbSourceType) {
		return queryAccounts(columns, null, whereCause, dbSourceType, "");
	}
	
	/**
	 * The SQL always comes from baseQuery. A non-null selection replaces {where} and must start
	 * with " and " and hold exactly one ?, because account is then bound as the only argument.
	 */
	private ArrayList queryAccounts(String[] columns, String selection,
			String orderBy, int dbSourceType, String account) {

		Cursor cr = null;
		ArrayList list = new ArrayList();
		
		// Read before the lock is taken; the matching row is moved to the front of the result.
		String curAcct = LoginPrefs.getLoginAccount();
		AccountInfo info;
		synchronized (lock) {
			try {
				SQLiteDatabase db;
				if (dbSourceType == 0)
					db = this.getLocalReadableDatabase();
				else
					db = this.getSharedReadableDatabase();
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("account_history");
				
				String sql = baseQuery;

				if (selection != null) {
					sql = sql.replace("{where}", selection);
					cr = db.rawQuery(sql, new String[]{ String.valueOf(account) });
				} else {
					sql = sql.replace("{where}", "");
					cr = db.rawQuery(sql, null);
				}
				// The join can yield several rows for one account (one per ucid_game row).
				// list.contains, through AccountInfo's equals, decides which later rows are
				// dropped, so the first row seen is kept.
				while (cr.moveToNext()) {

					info = new AccountInfo();

					String _acct = cr.getString(cr.getColumnIndex("account"));
					
					info.setAccount(_acct);
					info.setLastLoginTime(cr.getLong(cr.getColumnIndex("last_login_time")));
					info.setType(cr.getInt(cr.getColumnIndex("game_id")));
					String gName = cr.getString(cr.getColumnIndex("game_name"));
					info.setRemark(gName != null ? gName : "");
					info.setStatus(cr.getString(cr.getColumnIndex("status")));
					info.setTicket(cr.getString(cr.getColumnIndex("ticket")));
						
					if(!list.contains(info)){
						// 当前登录帐号排在最前
						if(StringUtils.isNotEmpty(curAcct) && StringUtils.isEqual(curAcct, _acct)){
							// With the current account B and rows arriving as A, B, C, the list
							// ends up B, A, C.
							list.add(0,info);
						}else{						
							list.add(info);
						}
					}
				}
				
			} catch (Exception e) {
				// On any exception the rows gathered so far are still returned.
				e.printStackTrace();
			}finally{
				if(cr != null) cr.close();
			}
		}
		return list;
	}
	
	/**
	 * The query is limited to one row. The result is null when there is no row or the query fails
	 * (the failure is logged), and only account, last_login_time, status and ticket are filled in.
	 */
	private AccountInfo queryOne(String[] columns, String selection, String[] selectionArgs,
			String orderBy, int dbSourceType) {

		Cursor cr = null;
		AccountInfo info = null;
		synchronized (lock) {
			try {
				SQLiteDatabase db;
				if (dbSourceType == 0)
					db = this.getLocalReadableDatabase();
				else
					db = this.getSharedReadableDatabase();
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("account_history");

				cr = builder.query(db, columns, selection, selectionArgs, null, null,
						orderBy, "1");
				while (cr.moveToNext()) {

					info = new AccountInfo();
					info.setAccount(cr.getString(cr
							.getColumnIndex("account")));
					info.setLastLoginTime(cr.getLong(cr
							.getColumnIndex("last_login_time")));
					info.setStatus(cr.getString(cr
							.getColumnIndex("status")));
					
					info.setTicket(cr.getString(cr
							.getColumnIndex("ticket")));

				}
			} catch (Exception e) {
				Logger.logException(e);
			}finally{
				if(cr != null) cr.close();
			}
		}
		return info;
	}
	
	// 所有帐号，包括删除的帐号
	public ArrayList queryAll(int dbSourceType) {
		// Reads every row with no status filter and no ORDER BY, so the list order is whatever
		// SQLite returns. Unlike the other reads, it also fills in category.
		synchronized (lock) {
			ArrayList list = new ArrayList();
			Cursor c = null;
			try {
				SQLiteDatabase db;
				if (dbSourceType == 0) {
					db = this.getLocalReadableDatabase();
				} else {
					db = this.getSharedReadableDatabase();
				}

				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("account_history");
				c = builder.query(db, listColumns, null, null, null, null, null);

				AccountInfo accountInfo;
				while (c.moveToNext()) {
					accountInfo = new AccountInfo();
					accountInfo.setAccount(c.getString(c
							.getColumnIndex("account")));
					accountInfo.setTicket(c.getString(c
							.getColumnIndex("ticket")));
					accountInfo.setCategory(c.getInt(c
							.getColumnIndex("category")));
					accountInfo.setLastLoginTime(c.getLong(c
							.getColumnIndex("last_login_time")));
					accountInfo.setStatus(c.getString(c
							.getColumnIndex("status")));
					list.add(accountInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c != null) c.close();
			}
			return list;
		}
	}

	private static String[] accountColumns = new String[] { 
			"account",
			"ticket",
			"category", 
			"last_login_time",
			"game_id",
			"game_name"
	};

	/**
	 * Must contain every column that queryOne and queryAll read with getColumnIndex.
	 */
	private static String[] listColumns = new String[] { 
			"account",
			"ticket",
			"category",
			"last_login_time",
			"status" };
	
	/**
	 * {where} is replaced on each query and sits right after the status test, so any text put
	 * there has to start with " and ". The left join keeps accounts that have no ucid_game row;
	 * for those game_name is null, and queryAccounts turns that into "".
	 */
	private String baseQuery = "select "
			+ aliasSelfColumn("account") + ","
			+ aliasSelfColumn("ticket") + ","
			+ aliasSelfColumn("category") + ","
			+ aliasSelfColumn("last_login_time") + "," + 			
			
			aliasSelfColumn("status") + "," + 
			
			UcidGameidDao.qualifiedAsSelf("game_id") + ","
			+ UcidGameidDao.qualifiedAsSelf("game_name") + ","
			+ UcidGameidDao.qualifiedAs("last_login_time","ucgameidlastlogin")
			+ " from "
			+ "account_history"
			+ " left join "
			+ "ucid_game"
			+ " on "
			+ UcidGameidDao.qualified("account")
			+ " = "			
			
			+ tableColumn("account")
			+ " where "
			+ tableColumn("status")
			+ " <> 'D' "
			+ "{where}"
			+ " order by "
			+ tableColumn("last_login_time") + " desc, "
			+ UcidGameidDao.qualified("last_login_time") + " desc";
	
}
