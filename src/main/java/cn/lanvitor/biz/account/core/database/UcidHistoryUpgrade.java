/*
 * Upgrade data for ucid_history as two parallel arrays: upgradeSqls[i] adds the column named
 * upgradeColumns[i], so both arrays must keep the same order and length.
 */
package cn.lanvitor.biz.account.core.database;

public class UcidHistoryUpgrade{
	public static final String [] upgradeSqls = new String[]{
		"alter table ucid_history add column status TEXT default 'A' ;",
		"alter table ucid_history add column p2 TEXT ;"	
	} ;	
	
	public static final String [] upgradeColumns = new String[]{
		"status",
		"p2"
	};
}
