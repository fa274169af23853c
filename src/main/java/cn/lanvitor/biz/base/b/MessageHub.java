/*
 * Keeps one listener list per event, indexed by enum ordinal, and delivers a Message to every
 * non-null listener stored under msg.what. A listener can be registered directly or through a
 * Message whose what is the event ordinal and whose obj is the listener. setEvents must run first:
 * it fixes the event order and fills the table with nulls. Until then, and again after clear drops
 * the table and the event array, adding, removing, dispatching and delivering all do nothing.
 * Lists are created the first time a listener is added to an event. The lifecycle methods are
 * empty hooks for subclasses.
 */
package cn.lanvitor.biz.base.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 一个简单的多消息多侦听器的事件分发器
 */
public abstract class MessageHub {
    
    private List listenersByEvent = null;
    
    private List currentListeners = null;

    public Context context = null;
    
    private Enum events[] = new Enum[0];

    /** 设置此类包含的所有事件类型 */
    protected void setEvents(Enum events[]) {
        this.events = events;
        // Example: three events give [null, null, null], so ordinal 2 selects the third slot. Any
        // enum passed later must come from this same array, or its ordinal can fall outside the
        // table.
        listenersByEvent = new ArrayList(Collections.nCopies(this.events.length, null));
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** 清除所有的侦听器 */
    public void clear() {
        for (int i = 0; i < events.length; i++) {
            currentListeners = (List) listenersByEvent.get(i);
            currentListeners = null;
        }
        listenersByEvent = null;
        events = null;
    }

    /** 将消息中携带的侦听器注册到消息对应的事件上 */
    public void dispatchMessage(Message msg) {
        if (events != null && events.length > msg.what) {
            addListener(events[msg.what], (MessageListener) msg.obj);
        }
    }

    /**
     * 构建一个消息，what为事件序号，obj为侦听器
     */
    public Message createMessage(MessageListener l, Enum e, Bundle message) {
        Message msg = Message.obtain();

        msg.obj = l;
        // deliverMessage and dispatchMessage use this ordinal as the table index, so e must belong
        // to the array given to setEvents.
        msg.what = e.ordinal();

        msg.setData(message);
        return msg;
    }

    public Message createMessage(MessageListener l, Enum e) {
        return createMessage(l, e, null);
    }

    public Message createMessage(Enum e) {
        return createMessage(null, e, null);
    }

    /**
     * 为某一事件的增加消息侦听器
     */
    public synchronized void addListener(Enum e, MessageListener l) {
        if (listenersByEvent != null && l != null) {
            currentListeners = (List) listenersByEvent.get(e.ordinal());
            if (currentListeners == null)
                currentListeners = new ArrayList(0);
            // Duplicates are found by equals, so a listener added twice is still called only once
            // per delivery.
            if (!currentListeners.contains(l))
                currentListeners.add(l);
            listenersByEvent.set(e.ordinal(), currentListeners);
        }
    }

    /**
     * 为某一事件移除消息侦听器
     */
    public synchronized void removeListener(Enum e, MessageListener l) {
        if (listenersByEvent != null && listenersByEvent.size() > e.ordinal()) {
            currentListeners = (List) listenersByEvent.get(e.ordinal());
            if (currentListeners != null)
                currentListeners.remove(l);
        }
    }

    /** 投递一个消息 */
    public void deliverMessage(Message msg) {
        if (listenersByEvent != null) {
            currentListeners = (List) listenersByEvent.get(msg.what);
            if (currentListeners != null) {
                for (Iterator iterator = currentListeners.iterator(); iterator.hasNext();) {
                    MessageListener l = (MessageListener) iterator.next();
                    if (l != null)
                        l.handleMessage(msg);
                }
            }
        }
    }
}
