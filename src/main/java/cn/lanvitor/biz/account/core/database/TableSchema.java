/*
 * Holds one table's name, its CREATE statement and optional paired arrays of update statements and
 * the column each one checks; DatabaseHelper reads them through the getters.
 */
package cn.lanvitor.biz.account.core.database;

public class TableSchema {
    private String name = "";

    /**
     * 建表语句
     */
    private String sql;

    /**
     * Null with the two-argument constructor; otherwise DatabaseHelper expects it to match
     * updateColumns in length, index by index.
     */
    private String[] updateSqls;

    private String[] updateColumns;

    public TableSchema(String name, String sql) {
        this.name = name;
        this.sql = sql;
    }

    public TableSchema(String name, String sql, String[] updateSqls, String[] updateColumns) {
        this.sql = sql;
        this.name = name;
        this.updateSqls = updateSqls;
        this.updateColumns = updateColumns;
    }

    public String getName() {
        return this.name;
    }

    public String getSql() {
        return this.sql;
    }

    public String[] getUpdateSqls() {
        return updateSqls;
    }

    public String[] getUpdateColumns() {
        return updateColumns;
    }

}
