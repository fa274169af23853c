/*
 * A dated entry with id, title and summary that sorts through DatedItem's date comparison; state
 * starts at 1.
 */
package cn.lanvitor.model.pojo;

public class DatedEntry extends DatedItem implements Comparable {
    public String title;
    public String summary;
    public int id;
    public int state;

    public DatedEntry(int id, String title, String summary, String date) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        // The date goes into the inherited dateTime field, which compareByDate parses when
        // sorting.
        this.dateTime = date;
        this.state = 1;
    }

}
