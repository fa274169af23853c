/*
 * Single-method callback with an untyped result that implementers cast themselves.
 */
package cn.lanvitor.biz.listener;

public interface ResultCallback {
    void onResult(Object result);

}
