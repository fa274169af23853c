/*
 * Runs a low-priority thread that takes messages from a priority queue and passes each one to
 * every live listener registered for its event type, through tasks on worker threads. Listeners
 * are held by weak reference in per-type lists indexed by enum ordinal. Registration and dispatch
 * share the pump's lock. The thread starts in the constructor, and posting DESTROY_MESSAGE_PUMP
 * ends its loop.
 */
package cn.lanvitor.module.message;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Message pump <br>
 * all messages are processed on separate thread
 *
 */
public class MessagePump extends Thread {

	//members
	private PriorityBlockingQueue queue;
	private List listeners;
	
	public MessagePump() {
		setName(getClass().getSimpleName());
		//init member
		this.queue = new PriorityBlockingQueue(10, new MessageComparator(this));
		// One slot per EventType ordinal, which stays null until the first registration for that
		// type.
		listeners = new ArrayList(Collections.nCopies(EventType.values().length, (List)null));
		start();
	}
	
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		loop();
		Logger.debug("%s destroyed MessagePump", "MessagePump#");
	}
	
	public synchronized void register(EventType mType, MessageListener listener) {
		List ml = (List) listeners.get(mType.ordinal());
		if (ml == null) {
			ml = new ArrayList(1);
			listeners.set(mType.ordinal(), ml);
		}
		// Matching is by identity, so the same listener is stored at most once per type.
		if (indexOf(listener, ml) == -1) {
			// listener not in the list
			ml.add(new WeakReference(listener));
		}
	}
	
	private int indexOf(MessageListener listener, List ml) {
		try {
			for (int i=0; i<ml.size(); i++) {
				if (((WeakReference) ml.get(i)).get() == listener) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}
	
	public synchronized void unregister(EventType mType, MessageListener listener) {
		List ml = (List) listeners.get(mType.ordinal());
		if (ml != null) {
			int i = indexOf(listener, ml);
			if (i != -1) {
				ml.remove(i);
			}
		}
	}
	
	public synchronized void unregisterAll(MessageListener listener) {
		EventType[] types = EventType.values();
		for(int i=0; i<types.length; i++){
			unregister(types[i], listener);
		}
	}
	
	public void post(EventType mType, Object obj) {
		// Default priority 1, where smaller values are dequeued first.
		queue.put(Message2.obtain(mType, obj, 1, null));
	}
	
	public void postWithArg(EventType mType, Object obj, int priority) {
		queue.put(Message2.obtain(mType, obj, priority, null));
	}
	
	public void postWithArgs(EventType mType, Object obj, int priority, Object obj2) {
		queue.put(Message2.obtain(mType, obj, priority, obj2));
	}
	
	private void loop() {
		while(true) {
			try {
				Message2 mMessage = (Message2) queue.take();
				   
				// The loop checks for this type before looking up listeners, so the message stops
				// the loop even when listeners are registered for it.
				if (mMessage.what == EventType.DESTROY_MESSAGE_PUMP) {
					break;
				}
				
				synchronized (this) {
					List ml = (List) listeners.get(mMessage.what.ordinal());
					if (ml == null || ml.size() <= 0) {
						//this message has no listener, recycle it
						mMessage.recycle();
					
						continue;
					}
				
					// Set before any task is submitted, so a fast worker's deliveryDone cannot
					// recycle the message early. Each dead reference found below also counts down
					// once.
					mMessage.pendingCount = ml.size();
				
					for (int i=0; i<ml.size(); i++) {
						MessageListener listener = (MessageListener) ((WeakReference) ml.get(i)).get();
						if (listener == null) {
							// The reference has been cleared, so it is removed. Stepping i back
							// keeps the next entry, which shifts into this slot, from being
							// skipped.
							ml.remove(i);
							i--;
						
							mMessage.deliveryDone();
						
							continue;
						}
					
						//delegate message deliver work to worker thread
						TaskExecutor.execute(new DeliverTask(this, listener, mMessage));
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
