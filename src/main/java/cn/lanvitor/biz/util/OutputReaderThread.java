/*
 * Reads a stream into text on its own thread while holding ShellCommandExecutor.lock. Reading
 * stops at end of stream or at a line equal to "NINEGAME_CMD_END"; that marker is dropped and
 * every kept line ends with '\n'. A read error leaves the output null. In every case one thread
 * waiting on the lock is notified before the lock is released.
 */
package cn.lanvitor.biz.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import cn.lanvitor.module.debug.Logger;

class OutputReaderThread extends Thread
{
    private BufferedReader reader;

    private String output;

    public OutputReaderThread(InputStream stream) {
        setName(getClass().getSimpleName());
        this.reader = new BufferedReader(new InputStreamReader(stream));
    }

    /**
     * Null until run has completed, and also after a read error.
     */
    public String getOutput() {
        return output;
    }

    @Override
    public void run() {
        synchronized (ShellCommandExecutor.lock) {
            try {
                StringBuilder builder = new StringBuilder();
                String tmp;
                while ((tmp = reader.readLine()) != null  // either reaches to the end, or
                        && "NINEGAME_CMD_END".equals(tmp) == false) { // gets the end-mark
                    builder.append(tmp).append('\n');
                }
                output = builder.toString();
            } catch (Exception e) {
                Logger.error(e);
                output  = null;
            } finally {
                ShellCommandExecutor.lock.notify();
            }
        }
    }
}
