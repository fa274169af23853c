package cn.lanvitor.api.bridge.handlers;

import cn.lanvitor.model.pojo.BookGiftInfo;

import java.util.Comparator;

// newest gifts first
class GiftTimeComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareTimestamp((BookGiftInfo) arg0, (BookGiftInfo) arg1);
    }

    /**
     * Returns -1 when game1 is newer. Every other case, including equal timestamps, returns 1.
     */
    public int compareTimestamp(BookGiftInfo game1, BookGiftInfo game2) {

        if (game1.timestamp > game2.timestamp) {
            return -1;
        } else
            return 1;

    }
};
