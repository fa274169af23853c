package cn.lanvitor.biz.error;

import android.content.Context;
import android.os.Build;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Writes every uncaught Java exception to <crash dir>/<millis>.stacktrace before the default
 * handler ends the process. start() (on the next launch) reports those files and the native
 * crash files of libcrashlog (<jni crash dir>/<millis>.stacktrace) as "breakdown" stats and
 * deletes them.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/** At most this many characters of one report are sent. */
	private static final int MAX_REPORT_CHARS = 16 * 1024;

	final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashReporter(Context context) {
		this.context = context;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			writeStacktrace(thread, ex);
		} catch (Throwable t) {
			// Nothing more can be done for a crash report that cannot be written.
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private void writeStacktrace(Thread thread, Throwable ex) throws IOException {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.println("version: " + InstalledAppsCollector.getVersionName(context) + " ("
				+ InstalledAppsCollector.getVersionCode(context) + ")");
		writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ " (" + Build.VERSION.SDK_INT + ")");
		writer.println("thread: " + thread.getName());
		ex.printStackTrace(writer);
		writer.flush();
		File file = new File(AppUtils.getCrashDir(context), System.currentTimeMillis() + ".stacktrace");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.toString().getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Reports the crash files of earlier runs, in the background. */
	public void start() {
		TaskExecutor.execute(new CrashFileTask(this));
	}

	/** The *.stacktrace files of dir, newest first; null when dir cannot be listed. */
	File[] listStacktraceFiles(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return null;
		}
		File[] files = dir.listFiles(new StacktraceFilenameFilter(this));
		if (files != null) {
			Arrays.sort(files, new ReverseNameComparator(this));
		}
		return files;
	}

	/**
	 * Hands each report to the statistics upload as "breakdown`java|jni`<file name>`<report>".
	 * Returns false when a file could not be read.
	 */
	boolean sendFiles(File[] files, boolean jniCrash) {
		boolean allSent = true;
		for (File file : files) {
			String report = readFile(file);
			if (report == null) {
				allSent = false;
				continue;
			}
			if (report.length() > MAX_REPORT_CHARS) {
				report = report.substring(0, MAX_REPORT_CHARS);
			}
			// Backticks separate stat fields and lines separate stats, so both are escaped.
			report = report.replace('`', '\'').replace("\r", "").replace("\n", "\\n");
			StatisticsManager.getInstance().record("breakdown`" + (jniCrash ? "jni" : "java") + "`" + file.getName()
					+ "`" + report, true);
		}
		return allSent;
	}

	void deleteFiles(File[] files) {
		for (File file : files) {
			if (!file.delete()) {
				Logger.warn("%s cannot delete %s", "Crash#", file.getAbsolutePath());
			}
		}
	}

	private static String readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.warn(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
