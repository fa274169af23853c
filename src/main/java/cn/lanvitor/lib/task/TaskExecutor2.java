package cn.lanvitor.lib.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One worker thread with its own queue: start(), post(Runnable) in order, quit().
 */
public class TaskExecutor2 extends HandlerThread {

    private Handler handler;

    public TaskExecutor2() {
        super("TaskExecutor2");
    }

    /** Queues the task; getLooper() waits until the started thread has its looper. */
    public synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }

    /** Stops after the tasks already queued have run. */
    @Override
    public boolean quit() {
        return quitSafely();
    }

}
