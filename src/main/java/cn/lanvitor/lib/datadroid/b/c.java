package cn.lanvitor.lib.datadroid.b;

/**
 * The response holds no usable data.
 */
public class c extends Exception {

    public c() {
        super();
    }

    public c(String message) {
        super(message);
    }

}
