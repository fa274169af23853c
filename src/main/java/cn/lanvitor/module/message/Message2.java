package cn.lanvitor.module.message;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Message2 {
	
	/**
	 * Recycled messages, reused by obtain(). recycle() adds no more once the pool holds 15.
	 */
	private static ConcurrentLinkedQueue pool = new ConcurrentLinkedQueue();

	public int pendingCount ;	// how many listeners are active to handle this message
	
	/**
	 * the type of the message
	 */
	public EventType what;
	
	/**
	 * the first parameter of the message
	 */
	public Object obj;
	
	public int priority;

	/**
	 * the second parameter of the message
	 */
	public Object obj2;		

	public Message2(EventType what, Object obj,int priority, Object obj2) {
		this.what = what;
		this.obj = obj;
		this.priority = priority;
		this.obj2 = obj2;
	}
	
	/**
	 * Clears payloads so a pooled message keeps no references alive. Priority 1 matches the
	 * default used by post().
	 */
	public void reset() {
		this.what = EventType.NONE;
		this.obj = null;
		this.priority = 1;
		this.obj2 = null;
	}
	
	public void recycle() {
		if (pool.size() < 15) {
			reset();
			pool.add(this);
		}
	}

	/**
	 * Counts one listener as done with this message. The count drops under the message's lock,
	 * since listeners finish on several threads; the last one recycles the message.
	 */
	void deliveryDone() {
		boolean last;
		synchronized (this) {
			pendingCount--;
			last = pendingCount == 0;
		}
		if (last) {
			recycle();
		}
	}
	
	/**
	 * Takes a pooled message if one is free, else allocates one. The four fields are set from the
	 * arguments either way.
	 */
	public static Message2 obtain(EventType what, Object obj, int priority, Object obj2) {
		Message2 ret = (Message2) pool.poll();
		if (ret != null) {
			ret.what = what;
			ret.obj = obj;
			ret.priority = priority;
			ret.obj2 = obj2;
		} else {
			ret = new Message2(what, obj, priority, obj2);
		}
		
		return ret;
	}
}
