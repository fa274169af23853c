/*
 * A bare record with public id, type, name, count and time fields.
 */
package cn.lanvitor.model.pojo;

public class SimpleRecord {
    public int id;
    public int type;
    public String name;
    public int count;
    public long time;
}
