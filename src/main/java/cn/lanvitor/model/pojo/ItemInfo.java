/*
 * A plain mutable holder for an item's name, count, index and description, with getters and
 * setters and no validation; fields start as null or 0.
 */
package cn.lanvitor.model.pojo;

public class ItemInfo {
    private String name;
    private int count;
    private int index;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
