/*
 * Orders AppItemInfo rows by String.compareTo on their tag fields, which is case-sensitive;
 * PkgListAdapter.insertItem sorts with it.
 */
package cn.lanvitor.biz.download3;

import cn.lanvitor.model.pojo.AppItemInfo;

import java.util.Comparator;

class PkgNameComparator implements Comparator {

	final PkgsPage outer;

	@Override
	public int compare(Object o1, Object o2) {
		return compareByPackage((AppItemInfo) o1, (AppItemInfo) o2);
	}

	public PkgNameComparator(PkgsPage outer) {
		this.outer = outer;
	}

	/**
	 * 按照 <b>字典 </b>比较
	 */
	public int compareByPackage(AppItemInfo f1, AppItemInfo f2) {
		return f1.tag.compareTo(f2.tag);
	}
}
