package cn.lanvitor.biz.util;

import java.io.OutputStream;

import cn.lanvitor.module.debug.Logger;

/**
 * Runs one command in a root shell ("su") and returns what it printed (stdout and stderr), read
 * by OutputReaderThread up to the NINEGAME_CMD_END mark echoed after the command.
 */
class ShellCommandExecutor {

    /** Guards a read: the reader holds it while reading and notifies it when done. */
    static final Object lock = new Object();

    private static final long TIMEOUT_MILLIS = 120000L;

    /** The command's output, or null when no root shell could run it or it timed out. */
    static String execute(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            OutputReaderThread reader = new OutputReaderThread(process.getInputStream());
            String output;
            synchronized (lock) {
                reader.start();
                OutputStream in = process.getOutputStream();
                in.write((command + " 2>&1\necho NINEGAME_CMD_END\nexit\n").getBytes("UTF-8"));
                in.flush();
                // The reader can take the lock only once this wait releases it, so its notify
                // cannot come before the wait.
                lock.wait(TIMEOUT_MILLIS);
                output = reader.getOutput();
            }
            return output;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
