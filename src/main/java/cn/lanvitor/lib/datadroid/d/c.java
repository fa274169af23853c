package cn.lanvitor.lib.datadroid.d;

import java.util.List;
import java.util.Map;

/**
 * The result of a connection: the response headers (the status line under the null key) and
 * the body.
 */
public final class c {

    public final Map<String, List<String>> a;
    public final String b;

    public c(Map<String, List<String>> headers, String body) {
        this.a = headers;
        this.b = body;
    }

}
