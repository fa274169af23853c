/*
 * Holds an order's id, tag and name, which are set once in the constructor; the public static
 * strings are key names that any code can reassign.
 */
package cn.lanvitor.model.pojo;

public class OrderInfo {

    private int ordId;
    private String tag;
    private String name;

    public static String orderIdKey = "orderId";
    public static String tagKey = "tag";
    public static String nameKey = "name";

    public OrderInfo(int ordId, String tag, String name) {
        this.ordId = ordId;
        this.tag = tag;
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    /**
     * For example id 3, tag "a" and name "b" print "ordId=3,tag=a,name=b".
     */
    @Override
    public String toString() {
        return "ordId=" + this.ordId + ",tag=" + this.tag + ",name=" + this.name;
    }
}
