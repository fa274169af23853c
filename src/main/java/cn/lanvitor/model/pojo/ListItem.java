/*
 * A list entry with icon, name, summary, url and tag. It inherits date ordering from DatedItem and
 * can carry a StatInfo attached through setTask. The first constructor sets the id and date; the
 * second leaves id at -1 and dateTime unset.
 */
package cn.lanvitor.model.pojo;

import cn.lanvitor.biz.stat.StatInfo;

public class ListItem extends DatedItem implements Cloneable, Comparable {

    /**
     * -1 marks an item built without an id, as the five-argument constructor does.
     */
    public int id = -1;
    public String iconUrl;
    public String name;
    public String summary;
    public String url;
    public String tag;

    public int status;

    private StatInfo task;

    public ListItem(int id, String name, String summary, String url, String iconUrl, String tag, String dateTime) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.url = url;
        this.iconUrl = iconUrl;
        this.tag = tag;
        this.dateTime = dateTime;
        this.status = 0;
    }

    public ListItem(String name, String summary, String url, String iconUrl, String tag) {
        this.name = name;
        this.summary = summary;
        this.url = url;
        this.iconUrl = iconUrl;
        this.tag = tag;
        this.status = 0;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy comes from Object.clone, so it is shallow: the clone shares the same StatInfo
        // task and strings.
        return (ListItem) super.clone();
    }

    /**
     * @return the task
     */
    public StatInfo getTask() {
        return task;
    }

    /**
     * @param task
     *            the task to set
     */
    public void setTask(StatInfo task) {
        this.task = task;
    }

}
