/*
 * Orders GameListItem rows for PlayGamesPage so that recently played or newly installed games come
 * first. Rows with showNewIcon lead. Next come rows whose sortKey (a last-play time) is positive,
 * in descending key order. When two rows have equal standing, they are ordered by newer install or
 * update time. That time comes from the package's lastUpdateTime, or on platforms older than
 * Gingerbread from the APK file's modification time.
 */
package cn.lanvitor.biz.download2;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

/**
 * 排序（优先级：先是最近开玩时间，再是安装时间） 最后开玩图标-->最后开玩时间-->安装时间
 */
class LastPlayedComparator implements Comparator {

	final PlayGamesPage page;

	LastPlayedComparator(PlayGamesPage playGamesPage) {
		super();
		page = playGamesPage;
	}

	// 由高排到低
	@Override
	public int compare(Object lhs, Object rhs) {
		GameListItem item1 = (GameListItem) lhs;
		GameListItem item2 = (GameListItem) rhs;
		return compareGames(item1, item2);
	}

	public int compareGames(GameListItem item1, GameListItem item2) {
		int result = -1;
		if (item1.showNewIcon && !item2.showNewIcon) {
			result = -1;
		} else if (!item1.showNewIcon && item2.showNewIcon) {
			result = 1;
		} else if (item1.sortKey == null && item2.sortKey != null) {
			// A null key loses only to a positive key. Against 0 or a negative key the null item
			// goes first: item1 null and item2 0 gives -1.
			result = item2.sortKey > 0 ? 1 : -1;
		} else if (item1.sortKey != null && item2.sortKey == null) {
			result = item1.sortKey > 0 ? -1 : 1;
		} else if (item1.sortKey != null && item2.sortKey != null) {
			if (item1.sortKey > 0 && item2.sortKey <= 0) {
				result = -1;
			} else if (item1.sortKey <= 0 && item2.sortKey > 0) {
				result = 1;
			} else if (item1.sortKey == 0 && item2.sortKey == 0) {
				// Both zero means both were installed but never played, so they fall back to
				// install time. For example, installs at 2000 and 1000 give -1, which puts item1
				// first.
				result = InstallTimeComparator.descending(getInstallTime(item1), getInstallTime(item2));
			} else {
				// This branch is reached by two positive keys, two negative keys, or one zero and
				// one negative. For example, keys 5000 and 3000 give -1, so the 5000 row comes
				// first.
				result = InstallTimeComparator.descending(item1.sortKey, item2.sortKey);
			}
		} else {
			result = InstallTimeComparator.descending(getInstallTime(item1), getInstallTime(item2));
		}
		return result;
	}

	private long getInstallTime(GameListItem item) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return item.gameInfo.lastUpdateTime;
		}
		return new File(item.gameInfo.sourcePath).lastModified();
	}
}
