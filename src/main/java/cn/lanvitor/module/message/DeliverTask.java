/*
 * Runs one listener's handling of one message on a worker thread and logs any exception it throws.
 */
package cn.lanvitor.module.message;

import cn.lanvitor.module.debug.Logger;

/**
 * handle to run in worker thread
 *
 */
class DeliverTask implements Runnable {
	
	final MessagePump pump;
	final MessageListener listener;
	final Message2 message;
	
	
	DeliverTask(MessagePump pump, MessageListener listener, Message2 message) {
		this.pump = pump;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			listener.handleMessage(message);
		} catch (Exception e) {
			Logger.error(e);
		}
		
		// Reached even after a failure, so the message's pending count still drops and the last
		// listener recycles it.
		message.deliveryDone();
	}
	
}
