package cn.lanvitor.lib.task;

import android.os.Handler;
import android.os.Looper;

import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on an unbounded background pool (tasks may block, e.g. sleep or wait for each other)
 * and posts work to the UI thread.
 */
public final class TaskExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskExecutor#" + COUNT.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    private static Handler uiHandler;

    private TaskExecutor() {
    }

    /** Runs the task on the background pool. */
    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    /** Posts the task to the UI thread. */
    public static void runOnUiThread(Runnable task) {
        getUiHandler().post(task);
    }

    /** Posts the task to the UI thread after the delay. */
    public static void executeDelayed(long delayMillis, Runnable task) {
        getUiHandler().postDelayed(task, delayMillis);
    }

    /** Runs the task on the background pool after the delay. */
    public static void executeDelayedInBackground(long delayMillis, final Runnable task) {
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMillis);
    }

    /**
     * For a MessageListener whose work touches views: true on the UI thread. On the pump's worker
     * thread it posts the listener a copy of msg (the pump recycles msg) and returns false.
     */
    public static boolean onUiThread(final MessageListener listener, Message2 msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        final Message2 copy = new Message2(msg.what, msg.obj, msg.priority, msg.obj2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.handleMessage(copy);
            }
        });
        return false;
    }

    private static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

}
