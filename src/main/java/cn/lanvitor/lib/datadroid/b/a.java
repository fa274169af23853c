package cn.lanvitor.lib.datadroid.b;

/**
 * A connection failure; carries the HTTP status when the server answered (0 otherwise).
 */
public class a extends Exception {

    private final int status;

    public a(String message, int status) {
        super(message);
        this.status = status;
    }

    public a(Throwable cause) {
        super(cause);
        this.status = 0;
    }

    /** The HTTP status, 0 when there was no answer. */
    public int a() {
        return status;
    }

}
