/*
 * Receives messages of the registered types on a worker thread.
 */
package cn.lanvitor.module.message;

public interface MessageListener {

	public void handleMessage(Message2 msg);
}
