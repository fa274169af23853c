/*
 * Accepts only files whose names end in ".stacktrace", case-sensitively; the directory argument is
 * ignored.
 */
package cn.lanvitor.biz.error;

import java.io.File;
import java.io.FilenameFilter;

class StacktraceFilenameFilter implements FilenameFilter {
	final CrashReporter owner;
	
	StacktraceFilenameFilter(CrashReporter owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean accept(File directory, String fileName) {
		return fileName.endsWith(".stacktrace");
	}
}
