/*
 * Unchecked wrapper for the last failure once retries are used up.
 */
package cn.lanvitor.module.download;

public class MaxRetryException extends RuntimeException {

    public MaxRetryException(Throwable cause) {
        super(cause);
    }
}
