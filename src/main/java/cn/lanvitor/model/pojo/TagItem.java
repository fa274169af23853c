/*
 * A tag with a group, an id and a name, all fixed once constructed, plus static key names. Natural
 * ordering compares only the hash codes of the group strings, so mark and name never affect the
 * sort.
 */
package cn.lanvitor.model.pojo;

/**
 * 标签项
 * 
 */
public class TagItem implements Comparable {
    public static String groupTagKey = "groupTag";
    public static String markKey = "mark";
    public static String nameKey = "name";
    private String groupTag;
    private String mark;
    private String name;

    /**
     * @param groupTag
     *            标签组
     * @param mark
     *            标签id
     * @param name
     *            标签名
     */
    public TagItem(String groupTag, String mark, String name) {
        this.groupTag = groupTag;
        this.mark = mark;
        this.name = name;
    }

    /* 标签组 */
    public String getGroupTag() {
        return groupTag;
    }

    /* 标签id */
    public String getMark() {
        return mark;
    }

    /* 标签名 */
    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object another) {
        // Comparing with any object that is not a TagItem throws ClassCastException.
        TagItem tagItem = (TagItem) another;

        return this.compareByGroupTag(tagItem);
    }

    @Override
    public String toString() {
        return "groupTag=" + groupTag + ",mark=" + mark + ",name=" + name;
    }

    /**
     * 按标签组排序
     */
    public int compareByGroupTag(TagItem tagItem) {
        // Order follows String.hashCode, not alphabetical order, so tags of one group stay
        // together but groups appear in hash order. Two different groups with equal hashes compare
        // as 0, and a null groupTag on either side throws NullPointerException.
        return ((this.groupTag.hashCode() > tagItem.groupTag.hashCode()) ? 1 : ((this.groupTag.hashCode() < tagItem.groupTag
                .hashCode()) ? -1 : 0));
    }
}
