/*
 * Stream listener that reads a response body of known length and parses it as an integer into
 * result[0], a one-element array the caller supplies to receive the value.
 */
package cn.lanvitor.app;

import cn.lanvitor.lib.stream.StreamListener;
import cn.lanvitor.module.debug.Logger;

import java.io.InputStream;

class IntResultReader implements StreamListener
{
    final NineGameClientApplication app;
    final int[] result;
    
    IntResultReader(final NineGameClientApplication app, final int[] result) {
        this.app = app;
        this.result = result;
    }
    
    @Override
    public void onStart(final String s, final int n, final boolean b) {
    }
    
    @Override
    public void readResult(final InputStream inputStream, final int n) {
        final byte[] b = new byte[n];
        int i = 0;
        try {
            // read may return fewer bytes than asked, so the loop repeats until n bytes arrive or
            // the stream ends.
            while (i < n) {
                final int read = inputStream.read(b, i, n - i);
                if (read == -1) {
                    break;
                }
                i += read;
            }
            // E.g. the bytes "42\r\n" become 42. On a short stream or non-numeric text the parse
            // throws and the error is logged, and result[0] keeps its old value.
            this.result[0] = Integer.parseInt(new String(b, "utf-8").replaceAll("[\r\n]", ""));
        }
        catch (Exception ex) {
            Logger.error(ex);
        }
    }
    
    @Override
    public void onEnd() {
    }
}
