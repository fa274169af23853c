/*
 * Keeps a map from each request in flight to its listeners, guarded by synchronizing on that map.
 * execute either joins an equal running request, or registers a new entry and starts the service
 * with the request and a Receiver bound to the main handler. If starting the service fails, it
 * runs the service's process on a TaskExecutor thread instead. Results arrive in the Receiver on
 * the main thread, where deliver removes the entry and calls each listener.
 */
package cn.lanvitor.lib.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.lanvitor.lib.datadroid.e.RequestService;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

/**
 * Sends requests to the request service and hands each result to the listeners of that request
 * on the main thread. An equal request already running gets the new listener added instead of
 * being sent again.
 */
public abstract class RequestManager {

    public static final int ERROR_TYPE_CONNECTION = 1;
    public static final int ERROR_TYPE_DATA = 2;
    public static final int ERROR_TYPE_CUSTOM = 3;

    private final Context context;
    private final Class<? extends RequestService> serviceClass;
    /**
     * Keys rely on Request's equals and hashCode, so two requests with the same type, path and
     * parameters share one entry even when their cache options differ.
     */
    private final HashMap<Request, Set<RequestListener>> running = new HashMap<Request, Set<RequestListener>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        // The application context is kept when there is one; the passed context is used only when
        // it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.serviceClass = serviceClass;
    }

    /** Sends the request; the listener may be null. */
    public void execute(Request request, RequestListener listener) {
        synchronized (running) {
            Set<RequestListener> listeners = running.get(request);
            // An equal request already in the map only gains the listener. No second intent is
            // sent, and the first request's result goes to all its listeners.
            if (listeners != null) {
                if (listener != null) {
                    listeners.add(listener);
                }
                return;
            }
            // Insertion order means listeners are called in the order they joined; a listener
            // added twice is called once.
            listeners = new LinkedHashSet<RequestListener>();
            if (listener != null) {
                listeners.add(listener);
            }
            // The entry exists before the service is started, so the Receiver always finds it when
            // the result comes back.
            running.put(request, listeners);
        }
        ResultReceiver receiver = new Receiver(request);
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(RequestService.EXTRA_REQUEST, request);
        intent.putExtra(RequestService.EXTRA_RECEIVER, receiver);
        try {
            context.startService(intent);
        } catch (RuntimeException ex) {
            // The service cannot be started while the app is in the background: run the
            // operation in this process instead.
            Logger.warn(ex);
            // The same Receiver is used, so delivery still goes through the main handler and
            // deliver.
            runInProcess(request, receiver);
        }
    }

    /** Removes the listener from every running request. */
    public void removeRequestListener(RequestListener listener) {
        // A removed listener is not called, but the request keeps running and its entry is still
        // removed when it completes.
        synchronized (running) {
            for (Set<RequestListener> listeners : running.values()) {
                listeners.remove(listener);
            }
        }
    }

    private void runInProcess(final Request request, final ResultReceiver receiver) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The instance is made by reflection and never attached by the system, so only
                    // process runs on it and onCreate is never called. newInstance needs an
                    // accessible no-argument constructor. A failure there is sent as a custom
                    // error with status -1, the same shape the service sends.
                    serviceClass.newInstance().process(context, request, receiver);
                } catch (Exception ex) {
                    Logger.error(ex);
                    Bundle data = request.toBundle();
                    data.putInt(RequestService.KEY_STATUS, -1);
                    data.putInt(RequestService.KEY_ERROR_TYPE, ERROR_TYPE_CUSTOM);
                    receiver.send(RequestService.RESULT_ERROR, data);
                }
            }
        });
    }

    private void deliver(Request request, int resultCode, Bundle data) {
        List<RequestListener> listeners;
        synchronized (running) {
            // Removing the entry first means a later equal execute starts a new request instead of
            // joining a finished one. Listeners are copied so they run outside the lock and may
            // call execute or removeRequestListener.
            Set<RequestListener> set = running.remove(request);
            listeners = set == null ? new ArrayList<RequestListener>() : new ArrayList<RequestListener>(set);
        }
        // A null Bundle becomes empty, so listeners never receive null.
        if (data == null) {
            data = new Bundle();
        }
        for (RequestListener listener : listeners) {
            if (resultCode == RequestService.RESULT_OK) {
                listener.onRequestFinished(request, data);
            } else {
                // Missing keys fall back to status -1 and ERROR_TYPE_CUSTOM; for example, an error
                // result with an empty Bundle reports exactly those values.
                listener.onRequestError(request, data, data.getInt(RequestService.KEY_STATUS, -1), data.getInt(RequestService.KEY_ERROR_TYPE, ERROR_TYPE_CUSTOM));
            }
        }
    }

    private final class Receiver extends ResultReceiver {

        private final Request request;

        Receiver(Request request) {
            // Bound to the main handler, so onReceiveResult, and thus every listener, runs on the
            // main thread.
            super(mainHandler);
            this.request = request;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            deliver(request, resultCode, resultData);
        }
    }

}
