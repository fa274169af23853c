/*
 * Single-method callback that receives a result code and an untyped payload.
 */
package cn.lanvitor.biz.account.state;

public interface ResultCallback {
    public void onResult(Integer code, Object data);
}
