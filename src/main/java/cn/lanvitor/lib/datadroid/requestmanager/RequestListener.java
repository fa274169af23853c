package cn.lanvitor.lib.datadroid.requestmanager;

import android.os.Bundle;

/**
 * Listener of a request, called on the main thread with a non-null Bundle.
 */
public interface RequestListener {

    /** The request finished; resultData is what the operation returned. */
    void onRequestFinished(Request request, Bundle resultData);

    /**
     * The request failed. resultData holds the request's parameters; statusCode is the HTTP status
     * of a connection error (0 when there was none) or -1; errorType is
     * {@link RequestManager#ERROR_TYPE_CONNECTION}, {@link RequestManager#ERROR_TYPE_DATA} or
     * {@link RequestManager#ERROR_TYPE_CUSTOM}.
     */
    void onRequestError(Request request, Bundle resultData, int statusCode, int errorType);

}
