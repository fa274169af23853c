/*
 * Describes a prioritized entry with a handler target, enabled flag and count, sortable by
 * priority.
 */
package cn.lanvitor.model.pojo;

import cn.lanvitor.biz.menu.EventHandler;

public class PriorityItem implements Comparable {

    public String name;
    public int priority;
    public int id;
    public int level = 2;
    public EventHandler target;
    public boolean enabled = false;
    public int count = 0;

    @Override
    public int compareTo(Object another) {
        return comparePriority((PriorityItem) another);
    }

    /**
     * Ascending order: priority 3 against 5 gives -2, so the lower value sorts first.
     */
    public int comparePriority(PriorityItem another) {
        return this.priority - another.priority;
    }
}
