/*
 * Orders crash files by name in descending order for the owning CrashReporter.
 */
package cn.lanvitor.biz.error;

import java.io.File;
import java.util.Comparator;

class ReverseNameComparator implements Comparator {
	final CrashReporter owner;
	
	ReverseNameComparator(CrashReporter owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object object1, Object object2) 
	{
		return compareNames((File) object1, (File) object2);
	}

	/**
	 * Negating String.compareTo reverses it, so "b.stacktrace" sorts before "a.stacktrace".
	 */
	public int compareNames(File file1, File file2) 
	{
		// reverse order
		return -file1.getName().compareTo(file2.getName());
	}
}
