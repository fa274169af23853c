/*
 * Static helpers that check, add and remove favorites by URL through BookmarkDao.
 */
package cn.lanvitor.biz.favorite;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.BookmarkDao;
import cn.lanvitor.model.pojo.ListItem;

public class FavoriteUtil {
	
	public static boolean isFavorite(String url) {
		BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
		return dao.hasBookmark(url);
	}

	public static void addFavorite(ListItem item) {
		BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
		// The toast appears only when the insert returns a positive result; otherwise the add
		// gives no feedback.
		if (dao.insertGameBookmark(item) > 0) {
			NineGameClientApplication.getInstance().showAnimationsToast("收藏成功，可到我的收藏中查看!", null, 0, 0);
		}
	}
	
	public static void removeFavorite(String url) {
		BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
		dao.deleteBookmarkByUrl(url);
	}
}
