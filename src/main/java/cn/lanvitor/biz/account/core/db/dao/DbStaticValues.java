/*
 * Holds the fixed settings for the user database: file, directory, version 1, the user table's
 * name and its create and drop SQL.
 */
package cn.lanvitor.biz.account.core.db.dao;

class DbStaticValues {
	public static String prefsKey = "DBStaticValuesUCID";
	public static String dbDirectory = "/ucgamesdk/db";
	public static String dbFileName = "ucgamesdk.db";

	public static int dbVersion = 1;

	public static String userTableName = "ucgamesdktableuser";

	public static String createUserTableSql = "CREATE TABLE " + userTableName
			+ " (_id INTEGER PRIMARY KEY, "
			+ "username TEXT,password TEXT,accesstoken TEXT,refreshtoken TEXT,lastlogin INTEGER,autologin INTEGER,tokenexpiredtimeinsecs INTEGER);";

	/**
	 * Lists _id first, followed by the other columns in the order the create script declares them.
	 */
	public static final String[] userColumns = new String[] { "_id", "username",
			"password", "accesstoken", "refreshtoken", "lastlogin", "autologin", "tokenexpiredtimeinsecs" };

	public static String dropUserTableSql = "DROP TABLE IF EXISTS "
			+ userTableName;

}
