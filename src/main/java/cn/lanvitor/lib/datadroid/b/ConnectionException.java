package cn.lanvitor.lib.datadroid.b;

/**
 * A connection failure; carries the HTTP status when the server answered (0 otherwise).
 */
public class ConnectionException extends Exception {

    private final int status;

    public ConnectionException(String message, int status) {
        super(message);
        this.status = status;
    }

    public ConnectionException(Throwable cause) {
        super(cause);
        this.status = 0;
    }

    /** The HTTP status, 0 when there was no answer. */
    public int getStatusCode() {
        return status;
    }

}
