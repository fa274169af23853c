/*
 * Reports status or error text, each tagged with a session id.
 */
package cn.lanvitor.biz.listener;

public interface StatusCallback {

    void notifyStatus(int sessionId, String notifyContext);

    void notifyError(int sessionId, String notifyContext);
}
