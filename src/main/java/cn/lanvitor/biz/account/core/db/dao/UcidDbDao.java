/*
 * Binds DbBaseDao to the user table from DbStaticValues, allowing external storage, and deletes
 * user rows by username.
 */
package cn.lanvitor.biz.account.core.db.dao;

import cn.lanvitor.biz.account.core.log.AccountLogger;

public class UcidDbDao extends DbBaseDao {

	public UcidDbDao() {
		super(DbStaticValues.prefsKey, DbStaticValues.dbDirectory,
				DbStaticValues.dbFileName, DbStaticValues.dbVersion,
				DbStaticValues.userTableName,
				DbStaticValues.createUserTableSql, true,
				DbStaticValues.dropUserTableSql);
	}
	
	
	private int deleteByUsername(String username) {
		int result = 0;
		// Returns the number of deleted rows. Any exception is logged and turned into 0, so
		// removeUser reports false for both no match and failure.
		try {
			result = getWritableDb().delete(tableName, "username=?",
					new String[] { username });

			AccountLogger.debug("UcidDbDao", "delete", "delete records @" + username
					+ ",records count:" + result);
		} catch (Exception e) {
			AccountLogger.error("UcidDbDao", "delete", "删除操作异常 " + e.getMessage());
		}
		return result;
	}
	
	public boolean removeUser(String username){
		int affacted = deleteByUsername(username);
		return affacted > 0;
	}
}
