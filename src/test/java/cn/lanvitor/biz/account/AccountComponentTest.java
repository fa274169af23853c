package cn.lanvitor.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.lanvitor.StartHost;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.stubs.StandInServers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The account engine as the app starts it: once the main process is connected to the background
 * process, AccountComponent.initAndAutoLogin runs (J1: bundled config, history DBs, then
 * config.systemConfig from the server), and with a saved account it logs in by itself (J2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class)
public class AccountComponentTest {

	private StandInServers servers;
	private NineGameClientApplication app;
	private final List<AccountState> states = new CopyOnWriteArrayList<AccountState>();
	private final MessageListener stateListener = new MessageListener() {
		@Override
		public void handleMessage(Message2 msg) {
			states.add((AccountState) ((Pair) msg.obj).first);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = NineGameClientApplication.getInstance();
		// A device with free storage (init refuses to run on a full one); Robolectric reports none.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		servers = StartHost.servers;
		// Registered before the main looper runs, so the start-up states are seen from the first.
		app.getEventBus().register(EventType.ACCOUNT_STATUS_CHANGE, stateListener);
	}

	@After
	public void tearDown() {
		StartHost.stop();
		assertTrue("crashed: " + StartHost.crashes, StartHost.crashes.isEmpty());
	}

	private static void idleUntil(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void waitForStates(final AccountState... expected) throws Exception {
		idleUntil(java.util.Arrays.toString(expected), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int at = 0;
				for (AccountState s : states) {
					if (at < expected.length && s == expected[at]) {
						at++;
					}
				}
				return at == expected.length;
			}
		});
	}

	@Test
	public void startInitsEngineAndFetchesSystemConfig() throws Exception {
		// First start, no saved account: initialised and logged out (no auto login). The pump's
		// workers may deliver the last two in either order.
		waitForStates(AccountState.INITING, AccountState.INITED);
		waitForStates(AccountState.INITING, AccountState.UNLOGINED);
		idleUntil("si from config.systemConfig", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoginPrefs.hasSi();
			}
		});
	}

	@Test
	public void startWithSavedAccountLogsInByItself() throws Exception {
		waitForStates(AccountState.UNLOGINED);
		LoginParams params = new LoginParams();
		params.setAccount("player2");
		params.setPassword("secret2");
		params.setLoginType(0);
		params.setRemember(true);
		params.setLoginChannel(0);
		final SdkResponse[] result = new SdkResponse[1];
		AccountActions.login(params, new RequestCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(Object response, Object extra) {
				result[0] = (SdkResponse) response;
			}

			@Override
			public void onFinish() {
			}
		});
		idleUntil("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
		assertTrue(result[0].getMessage(), result[0].isSuccess());
		final String firstSid = app.getAccountManager().getSid();
		states.clear();
		// The next start: the saved account and its stored (encrypted) password log in again.
		AccountComponent.getInstance().initAndAutoLogin();
		waitForStates(AccountState.INITING, AccountState.LOGINING, AccountState.LOGINED);
		assertEquals(100002, app.getAccountManager().getUcid());
		assertNotEquals(firstSid, app.getAccountManager().getSid());
		assertTrue(servers.account.isSessionValid(app.getAccountManager().getSid(), 100002));
	}
}
