package cn.lanvitor.lib.datadroid.e;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.requestmanager.Request;

/**
 * The operation that executes one request type, on a worker thread of the request service.
 */
public interface f {

    /**
     * @return the result for the listeners; null is handed on as an empty Bundle
     * @throws cn.lanvitor.lib.datadroid.b.a on a connection failure
     * @throws cn.lanvitor.lib.datadroid.b.c when the response holds no usable data
     */
    Bundle a(Context context, Request request) throws cn.lanvitor.lib.datadroid.b.a,
            cn.lanvitor.lib.datadroid.b.c;

}
