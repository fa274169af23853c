package cn.lanvitor.biz.download2;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

class InstallTimeComparator implements Comparator {
	
	final PlayGamesPage page;

	InstallTimeComparator(PlayGamesPage playGamesPage) {
		super();
		page = playGamesPage;
	}
	
	// 由高排到低
	@Override
	public int compare(Object o1, Object o2) {
		GameListItem item1 = (GameListItem) o1;
		GameListItem item2 = (GameListItem) o2;
		return compareGames(item1, item2);
	}

	/**
	 * Newest install or update first; equal times compare as 0.
	 */
	public int compareGames(GameListItem item1, GameListItem item2) {
		return descending(getInstallTime(item1), getInstallTime(item2));
	}

	/** -1 when a is larger, 1 when smaller, 0 when equal: sorts the larger value first. */
	static int descending(long a, long b) {
		return a > b ? -1 : (a == b ? 0 : 1);
	}

	/**
	 * From Gingerbread on, lastUpdateTime is used; otherwise the APK file's modification time.
	 */
	private long getInstallTime(GameListItem item) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return item.gameInfo.lastUpdateTime;
		}
		return new File(item.gameInfo.sourcePath).lastModified();
	}

}
