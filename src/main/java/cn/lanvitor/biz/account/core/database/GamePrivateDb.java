/*
 * Declares the fixed schema of the private game database, five tables, and passes it with fixed
 * settings to BaseDatabase.
 */
package cn.lanvitor.biz.account.core.database;

import java.io.File;
import java.util.ArrayList;

public class GamePrivateDb extends BaseDatabase {

    public static byte[] emptyBytes = new byte[0];

    /**
     * Built once in the static block and shared by every instance.
     */
    private static final ArrayList tables = new ArrayList();

    static {
        // Every schema uses the two-argument TableSchema constructor, so none carries update
        // statements or columns.
        tables.add(new TableSchema("rex_node_task", "CREATE TABLE rex_node_task "
                        + "(_id INTEGER PRIMARY KEY, " + "rex_proj_id INTEGER, "
                        + "rex_node_nbr TEXT, " + "entry TEXT, " + "new_ver TEXT, "
                        + "is_valid INTEGER, " + "down_path TEXT, " + "oper TEXT );"
        ));
        tables.add(new TableSchema("rex_file", "CREATE TABLE rex_file "
                        + "(_id INTEGER PRIMARY KEY, " + "rex_node_id INTEGER, "
                        + "rex_file_name TEXT, " + "path TEXT, " + "last_modified INTEGER, "
                        + "state INTEGER );"
        ));
        tables.add(new TableSchema("rex_node", "CREATE TABLE rex_node "
                        + "(_id INTEGER PRIMARY KEY, " + "is_valid INTEGER, "
                        + "last_modified INTEGER, " + "rex_proj_id INTEGER, "
                        + "rex_node_nbr TEXT, " + "entry TEXT, " + "version TEXT );"
        ));
        tables.add(new TableSchema("rex_proj", "CREATE TABLE rex_proj "
                        + "(_id INTEGER PRIMARY KEY, " + "rex_proj_nbr TEXT, "
                        + "using_sd INTEGER, " + "is_valid INTEGER, " + "state INTEGER, "
                        + "last_modified INTEGER);"
        ));
        // Stores accounts with password, last login time and binded_ucid; DeviceVerifier clears
        // this table by the same name when the install changes.
        tables.add(new TableSchema("gameuser_history", "CREATE TABLE gameuser_history "
                        + "(_id INTEGER PRIMARY KEY, " + "account TEXT, " + "password TEXT, "
                        + "last_login_time INTEGER, " + "binded_ucid TEXT );"
        ));
    }

    /**
     * All arguments are constants, so every instance passes BaseDatabase the same values.
     */
    public GamePrivateDb() {
        super("GamePrivateDb", tables,
                2, "ucgame_private.db",
                "/ucgamesdk/db/9game" + File.separator,
                emptyBytes, false);
    }
}
