package cn.lanvitor.api.bridge.handlers;

import cn.lanvitor.model.pojo.BookGiftInfo;

import java.util.Comparator;

// newest gifts first
class GiftTimeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTimestamp((BookGiftInfo) lhs, (BookGiftInfo) rhs);
    }

    /**
     * Returns -1 when game1 is newer, 1 when it is older, and 0 when the timestamps are equal.
     */
    public int compareTimestamp(BookGiftInfo game1, BookGiftInfo game2) {

        if (game1.timestamp > game2.timestamp) {
            return -1;
        } else if (game1.timestamp < game2.timestamp)
            return 1;
        return 0;

    }
};
