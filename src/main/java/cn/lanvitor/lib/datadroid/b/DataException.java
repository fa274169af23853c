package cn.lanvitor.lib.datadroid.b;

/**
 * The response holds no usable data.
 */
public class DataException extends Exception {

    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }

}
