/*
 * Keeps at most one gift search running: a new search cancels the previous task and replaces it,
 * and callers poll getSearchResult for the current task's JSON status string. Both methods lock
 * the same object, so the task reference is swapped and read consistently.
 */
package cn.lanvitor.api.bridge;

import cn.lanvitor.module.debug.Logger;

public class GiftSearch {

    private final static Object lock = new Object();
    private static SearchTask task;

    public static void search(final String url,final String netParam) {
        synchronized (lock) {
            Logger.debug("%s search netParam: %s, url: %s", "Gift#", netParam, url);
            if (task != null) {
                task.cancel(true);
            }
            task = new SearchTask(url,netParam);
            task.execute();
        }
    }

    public static String getSearchResult() {
        synchronized (lock) {
            String searchResult;
            if (task != null) {
                searchResult = task.result;
                Logger.debug("%s getSearchResult: %s", "Gift#", searchResult);
            } else {
                // Status 0 means no search has been started yet.
                searchResult = "{\"status\":0}";
                Logger.debug("%s getSearchResult: %s", "Gift#", searchResult);
            }
            return searchResult;
        }
    }
}
