package cn.lanvitor.lib.datadroid.e;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;

/**
 * The operation that executes one request type, on a worker thread of the request service.
 */
public interface Operation {

    /**
     * @return the result for the listeners; null is handed on as an empty Bundle
     * @throws ConnectionException on a connection failure
     * @throws DataException when the response holds no usable data
     */
    Bundle execute(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.ConnectionException,
            cn.lanvitor.lib.datadroid.b.DataException;

}
