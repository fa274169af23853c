package cn.lanvitor;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountManager;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.main.MainHomePanel;
import cn.lanvitor.stubs.StubHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher (UserGuideActivity) under Robolectric with the stand-in servers, through
 * the splash to MainActivity and its home tab filled from the API stand-in, then 我的游戏 with a game
 * installed before the launch and a sign-in. Writes a PNG of each screen into target/ and prints
 * what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class, shadows = { StartHost.RealResultReceiver.class, StartHost.RealSleepSystemClock.class }, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@After
	public void down() {
		StartHost.stop();
	}

	@Test
	public void start() throws Exception {
		// A game installed before the launch (the stand-in's data set knows its package).
		StartHost.installGame("cn.example.blocks", 1, "1.0");
		final MainActivity main = StartHost.launch();
		boolean filled = StartHost.runUntil(60000, () -> MainHomePanel.getInstance() != null
				&& MainHomePanel.getInstance().getHomePageModel(0) != null);
		System.out.println("[start] home filled: " + filled);
		StartHost.runUntil(3000, () -> false);
		StartHost.shot(main, "start-2-home");
		for (StubHttp.Exchange e : StartHost.servers.api.getExchanges()) {
			System.out.println("[start] api " + e.method + " " + e.path + " -> " + e.status);
		}
		// 我的游戏 lists the installed game (the background process's store, through the store binder).
		main.findViewById(R.id.rbBottomUserCenter).performClick();
		boolean listed = StartHost.runUntil(30000, () -> StartHost.texts(main).contains("方块消消乐"));
		StartHost.shot(main, "start-3-mygames");
		// A sign-in survives going back: the session lives in the background process's store.
		LoginFacade.openLoginPage(6);
		StartHost.runUntil(5000, () -> main.findViewById(R.id.account_ucidlogin_login_button) != null);
		((EditText) main.findViewById(R.id.account_ucidlogin_account_edittext)).setText("player1");
		((EditText) main.findViewById(R.id.account_ucidlogin_passowrd_edittext)).setText("secret1");
		main.findViewById(R.id.account_ucidlogin_login_button).performClick();
		AccountManager accounts = NineGameClientApplication.getInstance().getAccountManager();
		StartHost.runUntil(20000, () -> accounts.isLoggedIn());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StartHost.runUntil(2000, () -> false);
		System.out.println("[start] installed game listed: " + listed + ", signed in after going back: "
				+ accounts.isLoggedIn() + " as " + accounts.getUcid());
		assertTrue("我的游戏 lists the installed game", listed);
		assertTrue("signed in after going back", accounts.isLoggedIn() && accounts.getUcid() == 100001);
		System.out.println("[start] files served: " + StartHost.servers.files.getExchanges().size()
				+ ", account calls: " + StartHost.servers.account.getExchanges().size()
				+ ", uncaught exceptions: " + StartHost.crashes.size());
	}
}
