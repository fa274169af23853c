/*
 * Describes the five tables of the ucgame_sdk.db database and opens it at schema version 4 in the
 * /ucgamesdk/db directory. The static tables list is filled once when the class loads and is
 * shared by every instance.
 */
package cn.lanvitor.biz.account.core.database;

import java.util.ArrayList;

public class GameSdkDb extends BaseDatabase {

	/**
	 * Static monitor shared by all instances; AccountHistoryDao synchronizes its reads on it.
	 */
	public static byte[] lock = new byte[0];


	private static final ArrayList tables = new ArrayList();

	static {
		//ucid_history		
		TableSchema table_ucid_history = new TableSchema("ucid_history",	
				"CREATE TABLE ucid_history (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, is_random_password INTEGER, status TEXT default 'A' , p2 TEXT );",
				UcidHistoryUpgrade.upgradeSqls,UcidHistoryUpgrade.upgradeColumns);
		// Only ucid_history is given upgrade SQL and the matching column names from
		// UcidHistoryUpgrade; the other tables have just a create script.
		tables.add(table_ucid_history);		
		//cmccauthinfo
		TableSchema table_cmccauthinfo = new TableSchema("cmccauthinfo",
				"CREATE TABLE cmccauthinfo (_id INTEGER PRIMARY KEY, lastupdate INTEGER,mobilenum TEXT,kvalue TEXT,uvalue TEXT,imsi TEXT,referurl TEXT,downurl TEXT,delaydown INTEGER,delaylogin INTEGER,lvalue TEXT);");
		tables.add(table_cmccauthinfo);
		//ucid_game
		TableSchema table_ucid_game = new TableSchema("ucid_game",
				"CREATE TABLE ucid_game (_id INTEGER PRIMARY KEY, account TEXT, game_id INTEGER, game_name TEXT, last_login_time INTEGER );");
		tables.add(table_ucid_game);
		//msg_tips_info
		TableSchema table_msg_tips_info = new TableSchema("msg_tips_info",
				"CREATE TABLE msg_tips_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, ucid INTEGER, content TEXT, "
						+ "content_url TEXT, priority INTEGER, msg_rate INTEGER, display_time INTEGER, start_time INTEGER, "
						+ "end_time INTEGER, game_id INTEGER, msg_Type INTEGER );");
		tables.add(table_msg_tips_info);

		//account_history
		TableSchema table_account_history = new TableSchema("account_history",
				"CREATE TABLE account_history (_id INTEGER PRIMARY KEY, account TEXT, category INTEGER, ticket TEXT, last_login_time INTEGER , status TEXT default 'A' );");
		tables.add(table_account_history);
	}

	/**
	 * Each instance passes the same static list and lock to BaseDatabase.
	 */
	public GameSdkDb(){
		super("GameSdkDb", tables,4, "ucgame_sdk.db",
				"/ucgamesdk/db",lock);
	}
}
