/*
 * Fills the page's items from the two stores and sorts them. It then posts FavoriteListUpdater to
 * the UI thread to attach the adapter.
 */
package cn.lanvitor.biz.favorite;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.BookmarkDao;
import cn.lanvitor.module.message.EventType;

import java.util.ArrayList;
import java.util.Collections;

class FavoriteLoader implements Runnable {

    final FavoritePage page;

    FavoriteLoader(final FavoritePage page) {
        super();
        this.page = page;
    }

    @Override
    public void run() {
        BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
        page.gameFavorites = dao.getAllBookmarks();
        page.bookmarkFavorites = page.bookmarkStore.getFavorites();
        page.nativeFavorites = dao.getGameBookmarks();
        // This appends without clearing; the page starts this loader once during construction,
        // while items is still empty.
        page.items.addAll(page.gameFavorites);
        page.items.addAll(page.bookmarkFavorites);
        page.items.addAll(page.nativeFavorites);
        Collections.sort(page.items);

        page.eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
        // The int argument sets capacity only, so the list starts at size 0 and getView fills it
        // row by row.
        page.checkedStates = new ArrayList(page.items.size());
        TaskExecutor.runOnUiThread(new FavoriteListUpdater(this));
    }

}
