/*
 * Gives subclasses a date string and a natural ordering built on it. compareTo delegates to
 * compareByDate, which parses both strings and compares year, month, day, hour, minute and second
 * in turn. clone is the shallow field copy from Object, and subclasses inherit it.
 */
package cn.lanvitor.model.pojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.lanvitor.module.debug.Logger;

public class DatedItem implements Cloneable, Comparable {
    public String dateTime;

    /**
     * The argument is cast to DatedItem, so comparing with any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) { // 排序时用日期大小排序(数值大的日期大)
        DatedItem datedEntry = (DatedItem) another;
        return this.compareByDate(datedEntry);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 按时间排序
     * 
     * @param datedEntry
     */
    public int compareByDate(DatedItem datedEntry) {
        // Returns 1 when this item is earlier and -1 when it is later, so an ascending sort puts
        // the newest first. An item whose string fails to parse sorts after every item that parses,
        // two such items compare as 0, and the error is logged.
        int big = 0;
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = null;
        Date date2 = null;

        try {
            // This string is parsed first; if it fails, date stays null, and the catch block uses
            // that to tell which side failed.
            date = simpleDateFormat.parse(this.dateTime);
            date2 = simpleDateFormat.parse(datedEntry.dateTime);
            if (date.getYear() < date2.getYear()) {
                big = 1;
            } else if (date.getYear() > date2.getYear()) {
                big = -1;
            } else {
                if (date.getMonth() < date2.getMonth()) {
                    big = 1;
                } else if (date.getMonth() > date2.getMonth()) {
                    big = -1;
                } else {
                    if (date.getDate() < date2.getDate()) {
                        big = 1;
                    } else if (date.getDate() > date2.getDate()) {
                        big = -1;
                    } else {
                        // The hour is taken as the two characters at positions 11 and 12 of the
                        // raw string, not from the parsed Date. This assumes the exact yyyy-MM-dd
                        // hh:mm:ss layout, where those positions hold the hour digits.
                        if (Integer.parseInt(this.dateTime.substring(11, 13)) < Integer
                                .parseInt(datedEntry.dateTime.substring(11, 13))) {
                            big = 1;
                        } else if (Integer.parseInt(this.dateTime.substring(11, 13)) > Integer
                                .parseInt(datedEntry.dateTime.substring(11, 13))) {
                            big = -1;
                        } else {
                            if (date.getMinutes() < date2.getMinutes()) {
                                big = 1;
                            } else if (date.getMinutes() > date2.getMinutes()) {
                                big = -1;
                            } else {
                                if (date.getSeconds() < date2.getSeconds()) {
                                    big = 1;
                                } else if (date.getSeconds() > date2.getSeconds()) {
                                    big = -1;
                                } else {
                                    big = 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParseException e) {
            Logger.logException(e);
            // A non-null date means this string parsed and the other did not, so this item sorts
            // first.
            if (date != null) {
                big = -1;
            } else {
                try {
                    // The other string is parsed again to separate "only this one failed" (1) from
                    // "both failed" (0).
                    simpleDateFormat.parse(datedEntry.dateTime);
                    big = 1;
                } catch (ParseException e2) {
                    big = 0;
                }
            }
        }

        return big;
    }

}
