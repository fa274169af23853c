/*
 * Orders File objects by last-modified time, oldest first, so a sorted list ends with the newest
 * file; the stored manager plays no part in comparing.
 */
package cn.lanvitor.biz.pullup;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLastModified((File) lhs, (File) rhs);
	}

	public FileModifiedComparator(PullUpManager manager) {
		this.manager = manager;
	}

	public int compareLastModified(File lhs, File rhs) {
		long result1 = lhs.lastModified();
		long result2 = rhs.lastModified();
		return result1 > result2 ? 1 : (result1 < result2 ? -1 : 0);
	}

	final PullUpManager manager;
}
