package cn.lanvitor.lib.stream;

import java.io.InputStream;

/**
 * Receives one archive entry: onStart, then readResult with the entry's bytes, then onEnd.
 */
public interface StreamListener {

    void onStart(String name, int size, boolean directory);

    /** Reads the entry: at most size bytes are available from the stream. */
    void readResult(InputStream in, int size);

    void onEnd();

}
