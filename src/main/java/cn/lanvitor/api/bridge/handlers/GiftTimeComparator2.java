/*
 * Orders gifts by descending timestamp, so a larger timestamp sorts first: timestamps 5 and 3
 * compare as -1, putting 5 ahead, and equal timestamps give 0.
 */
package cn.lanvitor.api.bridge.handlers;

import cn.lanvitor.model.pojo.MyGiftInfo;

import java.util.Comparator;

class GiftTimeComparator2 implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        int ret;
        MyGiftInfo myGiftNow = (MyGiftInfo) o1;
        MyGiftInfo myGiftBefore = (MyGiftInfo) o2;
        ret = compareTimestamps(myGiftNow, myGiftBefore);
        return ret;
    }

    public int compareTimestamps(MyGiftInfo o1, MyGiftInfo o2) {
        int a = 1;
        if (o1.timestamp > o2.timestamp) {
            a = -1;
        } else if (o1.timestamp == o2.timestamp) {
            a = 0;
        }
        return a;
    }
}
