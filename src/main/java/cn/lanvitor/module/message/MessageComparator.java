/*
 * Orders queued messages for the pump's priority queue so that a smaller priority number is taken
 * first.
 */
package cn.lanvitor.module.message;

import java.util.Comparator;

/**
 * compare two messages' priority
 *
 */
class MessageComparator implements Comparator {
	
	final MessagePump pump;
	
	MessageComparator(MessagePump pump) {
		this.pump = pump;
	}
	
	public int compare(Object x, Object y) {
		return comparePriority((Message2)x, (Message2)y);
	}
	
	public int comparePriority(Message2 x, Message2 y) {

		// equal priorities compare as greater
		int ret = 1;
		
		// Never returns 0: priorities 1 and 1 give 1, and 1 against 3 gives -1.
		if (x.priority < y.priority) {
			ret = -1;
		}
		return ret;
	}

}
