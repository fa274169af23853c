package cn.lanvitor.lib.json;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask over Objects with its own executor, so such tasks run in parallel and never wait
 * behind the platform's serial queue.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

    public static final Executor executor = Executors.newCachedThreadPool();

}
