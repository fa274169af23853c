package cn.lanvitor.lib.datadroid.d;

import java.util.List;
import java.util.Map;

/**
 * The result of a connection: the response headers (the status line under the null key) and
 * the body.
 */
public final class ConnectionResult {

    public final Map<String, List<String>> headerMap;
    public final String body;

    public ConnectionResult(Map<String, List<String>> headers, String body) {
        this.headerMap = headers;
        this.body = body;
    }

}
