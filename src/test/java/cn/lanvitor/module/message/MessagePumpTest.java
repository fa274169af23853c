/*
 * Registers recorders on the application's event bus and checks delivery of what, obj and obj2 on
 * a thread other than the caller's. It also checks filtering by event type, delivering only once
 * for a listener registered twice, and that nothing arrives after unregister.
 */
package cn.lanvitor.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.app.NineGameClientApplication;

/** The app's event bus hands a posted event to its registered listeners on a worker thread. */
@RunWith(RobolectricTestRunner.class)
public class MessagePumpTest {

    /** Records what it receives, with the thread it ran on. */
    static class Recorder implements MessageListener {
        /**
         * Holds up to 10 deliveries; a further add would throw.
         */
        final BlockingQueue<Object[]> got = new ArrayBlockingQueue<Object[]>(10);

        @Override
        public void handleMessage(Message2 msg) {
            // Copies the message fields out at once rather than keeping msg, together with the
            // delivering thread.
            got.add(new Object[] {msg.what, msg.obj, msg.obj2, Thread.currentThread()});
        }
    }

    @Test
    public void postedEventReachesListenerUntilUnregistered() throws Exception {
        MessagePump bus = NineGameClientApplication.getInstance().getEventBus();
        Recorder listener = new Recorder();
        bus.register(EventType.WEBVIEW_EVENT_SET_TITLE, listener);
        // The same listener registered a second time must still get the event only once.
        bus.register(EventType.WEBVIEW_EVENT_SET_TITLE, listener); // twice: still delivered once

        bus.postWithArgs(EventType.WEBVIEW_EVENT_SET_TITLE, "title", 1, "extra");
        Object[] got = listener.got.poll(5, TimeUnit.SECONDS);
        assertEquals(EventType.WEBVIEW_EVENT_SET_TITLE, got[0]);
        assertEquals("title", got[1]);
        assertEquals("extra", got[2]);
        // Delivery happened on a thread other than the posting test thread.
        assertNotSame(Thread.currentThread(), got[3]);
        assertNotSame(bus, got[3]);

        // An event of another type does not reach it; after unregister nothing does.
        Recorder other = new Recorder();
        bus.register(EventType.WEBVIEW_EVENT_TRIGGERED, other);
        bus.post(EventType.WEBVIEW_EVENT_TRIGGERED, "x");
        assertEquals("x", other.got.poll(5, TimeUnit.SECONDS)[1]);
        bus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, listener);
        bus.post(EventType.WEBVIEW_EVENT_SET_TITLE, "late");
        bus.post(EventType.WEBVIEW_EVENT_TRIGGERED, "y");
        assertEquals("y", other.got.poll(5, TimeUnit.SECONDS)[1]);
        // The 200 ms wait expects neither "late", posted after unregister, nor a second copy of
        // "title".
        assertNull(listener.got.poll(200, TimeUnit.MILLISECONDS));
    }
}
