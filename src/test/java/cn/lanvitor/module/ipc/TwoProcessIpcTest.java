package cn.lanvitor.module.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.system.service.DownloadService;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The main process (the Robolectric app) binds the real BackProcMessenger, which replies 10002; the app
 * then marks init done, and the Messenger pair and the IBackProcProxy binder carry the two processes'
 * traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoProcessIpcTest {

	@BeforeClass
	public static void keepJvmOnWorkerCrash() {
		// Android always has a default handler under the app's CrashReporter (which else exits the
		// JVM); here it only prints, e.g. for a worker of an earlier test outliving its environment.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	/**
	 * Stands for the process boundary: queryLocalInterface gives nothing, so the main process talks
	 * through a transacting proxy, and the back side runs with the back process's own (empty) backStore.
	 * Both processes share one JVM here, so the main side's (dis)connects and checks hold the same lock
	 * to see its own view.
	 */
	static final class OtherProcessBinder extends Binder {
		final IBinder target;
		final AtomicInteger transactions = new AtomicInteger();

		OtherProcessBinder(IBinder target) {
			this.target = target;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			synchronized (OtherProcessBinder.class) {
				transactions.incrementAndGet();
				IBackProcProxy foreSide = ForeProcMessenger.backStore;
				ForeProcMessenger.backStore = null;
				try {
					return target.transact(code, data, reply, flags);
				} finally {
					ForeProcMessenger.backStore = foreSide;
				}
			}
		}
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static boolean initDone(NineGameClientApplication app) throws Exception {
		java.lang.reflect.Field f = NineGameClientApplication.class.getDeclaredField("initDone");
		f.setAccessible(true);
		return f.getBoolean(app);
	}

	private NineGameClientApplication app;
	private OtherProcessBinder backBinder;
	private final List<Integer> backReceived = new CopyOnWriteArrayList<>();

	/** Lets the app's own bind (made in onCreate) reach the real service, the way the system does. */
	private void connect() throws Exception {
		app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isInMainProcess());
		assertFalse(initDone(app));
		answerBind();
		idleUntil(() -> initDone(app));
	}

	/** Creates and binds the real service for the app's latest bind and connects the app's connection. */
	private void answerBind() throws Exception {
		final ShadowApplication shadowApp = shadowOf(app);
		// Robolectric answers the app's bind with no binder; the real service is connected after that.
		idleUntil(() -> app.getIpcClient().connected);
		Intent bindIntent = null;
		for (Intent i : shadowApp.getAllStartedServices()) {
			if (BackProcMessenger.class.getName().equals(i.getComponent().getClassName())) bindIntent = i;
		}
		final BackProcMessenger service = Robolectric.buildService(BackProcMessenger.class, bindIntent).create().get();
		// Records what reaches the back process, then hands it to its real handler.
		final DownloadMessageHandler handler = new DownloadMessageHandler(service);
		service.listener = (what, data) -> {
			backReceived.add(what);
			handler.onResult(what, data);
		};
		backBinder = new OtherProcessBinder(service.onBind(bindIntent));
		ServiceConnection connection = shadowApp.getBoundServiceConnections().get(0);
		synchronized (OtherProcessBinder.class) {
			connection.onServiceConnected(new ComponentName(app, BackProcMessenger.class), backBinder);
		}
	}

	@Test
	public void mainProcessConnectsToBackProcessAndMarksInitDone() throws Exception {
		connect();
		synchronized (OtherProcessBinder.class) {
			assertTrue(ForeProcMessenger.getBackStore() instanceof IBackProcProxy);
		}
		assertEquals(1, app.getIpcClient().connectState);
		// The first message, queued before the connection, is delivered once connected.
		idleUntil(() -> backReceived.contains(10001));
	}

	@Test
	public void lostConnectionBindsAgainAndDeliversTheNextMessage() throws Exception {
		connect();
		ShadowApplication shadowApp = shadowOf(app);
		synchronized (OtherProcessBinder.class) {
			shadowApp.getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, BackProcMessenger.class));
			assertNull(ForeProcMessenger.getBackStore());
		}
		shadowApp.clearStartedServices();
		backReceived.clear();
		app.getIpcClient().sendMessage(20006, (android.os.Bundle) null);
		answerBind();
		idleUntil(() -> backReceived.contains(20006));
		assertEquals(1, app.getIpcClient().connectState);
	}

	@Test
	public void prefsWrittenInBackProcessAreReadThroughTheBinder() throws Exception {
		connect();
		// The back process writes its own store; the main process reads it through IBackProcProxy.
		app.getSharedPreferences("NineGameClient", Context.MODE_PRIVATE).edit().putString("ipc_key", "from_back").commit();
		synchronized (OtherProcessBinder.class) {
			int before = backBinder.transactions.get();
			assertEquals("from_back", app.getPrefs().getString("ipc_key", null));
			assertTrue(backBinder.transactions.get() > before);
		}
	}

	@Test
	public void foreMessageStartsDownloadInBackProcess() throws Exception {
		connect();
		final ShadowApplication shadowApp = shadowOf(app);
		DownloadRecord record = new DownloadRecord();
		record.gameId = 42;
		app.getIpcClient().sendMessage(20001, record);
		// The app's start-up also starts DownloadService (without a record); look for ours.
		final DownloadRecord[] got = new DownloadRecord[1];
		idleUntil(() -> {
			for (Intent i : shadowApp.getAllStartedServices()) {
				if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
					i.setExtrasClassLoader(DownloadRecord.class.getClassLoader());
					if (i.hasExtra("downloadRecord")) got[0] = (DownloadRecord) i.getParcelableExtra("downloadRecord");
				}
			}
			return got[0] != null;
		});
		assertEquals(42, got[0].gameId);
	}

	@Test
	public void backEventReachesForegroundListener() throws Exception {
		connect();
		final BlockingQueue<Object> got = new ArrayBlockingQueue<>(4);
		MessageListener listener = new MessageListener() {
			@Override
			public void handleMessage(Message2 msg) {
				got.add(msg.obj);
			}
		};
		app.getEventBus().register(EventType.NETWORK_STATE_CHANGED, listener);
		assertTrue(BackProcMessenger.sendInt(EventType.NETWORK_STATE_CHANGED.ordinal(), 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, got.poll(5, TimeUnit.SECONDS));
	}
}
