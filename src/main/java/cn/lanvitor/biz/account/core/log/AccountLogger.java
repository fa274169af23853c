/*
 * Formats account log lines and hands each one to TaskExecutor as a LogTask instead of calling
 * Logger inline. Messages with a class and method name are joined before the shared prefix is
 * added.
 */
package cn.lanvitor.biz.account.core.log;

import android.util.Log;

import cn.lanvitor.lib.task.TaskExecutor;

public class AccountLogger {

	public static void info(String classToString, String methodName, String message) {
		// The final line reads Account#Class#method'message; for example, info("Foo", "bar", "ok")
		// gives Account#Foo#bar'ok.
		log(Log.INFO, classToString + "#" + methodName + "'" + message);
	}

	public static void debug(String classToString, String methodName, String message) {
		log(Log.DEBUG, classToString + "#" + methodName + "'" + message);
	}

	public static void debug(String message) {
		log(Log.DEBUG, message);
	}

	public static void warn(String classToString, String methodName, String message, Exception e) {
		log(Log.WARN, classToString + "#" + methodName + "'" + message);
	}

	public static void warn(String classToString, String methodName, String message) {
		log(Log.WARN, classToString + "#" + methodName + "'" + message);
	}

	public static void error(String classToString, String methodName, String message) {
		log(Log.ERROR, classToString + "#" + methodName + "'" + message);
	}

    public static void error(String message) {
		log(Log.ERROR, message);
	}

	/**
	 * No caller here passes args, so each LogTask receives an empty array.
	 */
	private static void log(int level, String message, Object... args) {
		message = "Account" + "#" + message;
		TaskExecutor.execute(new LogTask(level, message, args));
	}
}
