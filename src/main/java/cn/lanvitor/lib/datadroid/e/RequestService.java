/*
 * Runs requests delivered by start intents on a fixed pool of worker threads and reports each
 * outcome through the ResultReceiver carried in the same intent. onStartCommand counts a request
 * as pending on the main thread. The worker runs process, and the decrement is posted back to the
 * main thread, so the counter is only touched there. When the count reaches zero, the service
 * stops itself with the newest start id. process turns the operation's result, or the exception it
 * throws, into a result code and a Bundle.
 */
package cn.lanvitor.lib.datadroid.e;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestManager;
import cn.lanvitor.module.debug.Logger;

/**
 * The request service: runs each request on a pool of {@link #getMaximumNumberOfThreads()} worker threads with the
 * operation {@link #getOperationForType(int)} gives for its type, and reports to the request's ResultReceiver.
 * It stops itself when no request is left.
 */
public abstract class RequestService extends Service {

    public static final String EXTRA_REQUEST = "cn.lanvitor.lib.datadroid.extra.request";
    public static final String EXTRA_RECEIVER = "cn.lanvitor.lib.datadroid.extra.receiver";
    public static final String KEY_STATUS = "cn.lanvitor.lib.datadroid.status";
    public static final String KEY_ERROR_TYPE = "cn.lanvitor.lib.datadroid.errorType";
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService pool;
    /**
     * Requests accepted but not yet finished; it is read and changed only on the main thread, so
     * it needs no lock.
     */
    private int pending;
    /**
     * stopSelf(int) with the newest start id does nothing if a later start has arrived since, so a
     * request delivered in between keeps the service alive.
     */
    private int lastStartId;

    /** The number of worker threads. */
    protected abstract int getMaximumNumberOfThreads();

    /** The operation for the request type; null when the type is unknown. */
    public abstract Operation getOperationForType(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        // Math.max guards against a subclass returning zero or a negative count, which
        // newFixedThreadPool would reject with an exception.
        pool = Executors.newFixedThreadPool(Math.max(1, getMaximumNumberOfThreads()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // A null intent, or one without the request extra, is not counted as pending, but it may
        // still stop an idle service.
        final Request request = intent == null ? null : (Request) intent.getParcelableExtra(EXTRA_REQUEST);
        final ResultReceiver receiver = intent == null ? null : (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER);
        if (request == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        pending++;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    process(RequestService.this, request, receiver);
                } finally {
                    // The decrement is in finally, so a request whose processing throws still
                    // counts as done. It is posted to the main handler because pending is shared
                    // with onStartCommand.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pending--;
                            stopIfIdle();
                        }
                    });
                }
            }
        });
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent to resume these requests.
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (pending == 0) {
            stopSelf(lastStartId);
        }
    }

    /** Runs the request's operation and sends the result or the failure to the receiver. */
    public final void process(Context context, Request request, ResultReceiver receiver) {
        // The result code stays OK unless one of the catch blocks below sets it to an error.
        int resultCode = RESULT_OK;
        Bundle data;
        try {
            Operation operation = getOperationForType(request.getRequestType());
            // An unknown type is reported like a data failure: error type data, with status -1.
            if (operation == null) {
                throw new cn.lanvitor.lib.datadroid.b.DataException("No operation for request type " + request.getRequestType());
            }
            data = operation.execute(context, request);
            // A null result becomes an empty Bundle, so the receiver always gets data.
            if (data == null) {
                data = new Bundle();
            }
        } catch (cn.lanvitor.lib.datadroid.b.ConnectionException ex) {
            Logger.warn(ex);
            resultCode = RESULT_ERROR;
            data = failure(request, ex.getStatusCode(), RequestManager.ERROR_TYPE_CONNECTION);
        } catch (cn.lanvitor.lib.datadroid.b.DataException ex) {
            Logger.warn(ex);
            resultCode = RESULT_ERROR;
            data = failure(request, -1, RequestManager.ERROR_TYPE_DATA);
        } catch (RuntimeException ex) {
            Logger.error(ex);
            resultCode = RESULT_ERROR;
            data = failure(request, -1, RequestManager.ERROR_TYPE_CUSTOM);
        }
        // Without a receiver, the result is dropped; failures have still been logged.
        if (receiver != null) {
            receiver.send(resultCode, data);
        }
    }

    private static Bundle failure(Request request, int status, int errorType) {
        // Failure data starts from the request's parameters as strings, then adds status and error
        // type under the keys that RequestManager reads back.
        Bundle data = request.toBundle();
        data.putInt(KEY_STATUS, status);
        data.putInt(KEY_ERROR_TYPE, errorType);
        return data;
    }

    @Override
    public void onDestroy() {
        pool.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
