package cn.lanvitor.biz.account.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.StartHost;
import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountManager;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.util.StreamUtil;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;
import cn.lanvitor.stubs.AccountServer;
import cn.lanvitor.stubs.StandInServers;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in pages against the account stand-in: password login (J7) and a wrong password,
 * SMS-code login (J9/J10), register and "log in now" (J12/J13), change password (J16) and logout
 * from the account manager (J15/J18). Each flow starts where the app starts it (LoginFacade /
 * AccountComponent); the pages are built on an Activity as MainActivity.switchToPage builds them,
 * when the flow asks for them with SWITCH_PAGE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartHost.MainApp.class)
public class AccountPagesTest {

	/** One account server for the class, as the app has one (its RSA key lives as long as it runs). */
	private static AccountServer server;
	private NineGameClientApplication app;
	private Activity activity;
	private final BlockingQueue<Pair> switches = new LinkedBlockingQueue<Pair>();
	/** Toasts the account code asks the activity to show (SHOW_ACCOUNT_TOAST). */
	private final List<String> toasts = new CopyOnWriteArrayList<String>();
	private final MessageListener toastListener = new MessageListener() {
		@Override
		public void handleMessage(Message2 msg) {
			toasts.add(((AnimationsToastInfo) msg.obj).title);
		}
	};
	private final BlockingQueue<Pair> states = new LinkedBlockingQueue<Pair>();
	private final MessageListener stateListener = new MessageListener() {
		@Override
		public void handleMessage(Message2 msg) {
			states.add((Pair) msg.obj);
		}
	};
	private final MessageListener switchListener = new MessageListener() {
		@Override
		public void handleMessage(Message2 msg) {
			switches.add((Pair) msg.obj);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = NineGameClientApplication.getInstance();
		idleUntil("background process store", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ForeProcMessenger.getBackStore() != null;
			}
		});
		server = StartHost.servers.account;
		app.getEventBus().register(EventType.SWITCH_PAGE, switchListener);
		app.getEventBus().register(EventType.SHOW_ACCOUNT_TOAST, toastListener);
		app.getEventBus().register(EventType.ACCOUNT_STATUS_CHANGE, stateListener);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@AfterClass
	public static void stopServers() {
		StartHost.stop();
	}

	@After
	public void tearDown() {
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

	/** Waits for the flow to ask for the page, then builds and shows it as MainActivity does. */
	private <T extends BaseInflatedView> T expectPage(PageId id, Class<T> type) throws Exception {
		Pair asked = null;
		long end = System.currentTimeMillis() + 15000;
		while (asked == null || asked.first != id) {
			assertTrue("no SWITCH_PAGE to " + id + " (last " + (asked == null ? null : asked.first) + ")",
					System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			asked = switches.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		T page = type.getConstructor(Context.class).newInstance(activity);
		activity.setContentView(page.getRootView());
		page.onLoadData(asked.second);
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** As a user does: clears what the field shows (a saved password's mask too), then enters text. */
	private static void type(BaseInflatedView page, int id, String text) {
		EditText edit = (EditText) page.getRootView().findViewById(id);
		edit.setText("");
		edit.setText(text);
	}

	private static void click(BaseInflatedView page, int id) {
		assertTrue(page.getRootView().findViewById(id).performClick());
	}

	private AccountManager accounts() {
		return app.getAccountManager();
	}

	/** Waits for the login and for its handler's last step, the switch to the account manager. */
	private AccountManagerPage waitLoggedIn(final int ucid) throws Exception {
		idleUntil("login as " + ucid, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return accounts().isLoggedIn() && accounts().getUcid() == ucid;
			}
		});
		return expectPage(PageId.PAGE_ID_ACCOUNT_MANAGER, AccountManagerPage.class);
	}

	private UcidLoginPage passwordLogin(String account, String password) throws Exception {
		LoginFacade.openLoginPage(6);
		UcidLoginPage page = expectPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN, UcidLoginPage.class);
		type(page, R.id.account_ucidlogin_account_edittext, account);
		type(page, R.id.account_ucidlogin_passowrd_edittext, password);
		click(page, R.id.account_ucidlogin_login_button);
		return page;
	}

	@Test
	public void passwordLoginOpensSessionAndAccountManager() throws Exception {
		passwordLogin("player1", "secret1");
		assertNotNull(waitLoggedIn(100001));
		assertTrue(server.isSessionValid(accounts().getSid(), 100001));
		assertEquals("玩家一号", accounts().getUserName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final UcidLoginPage page = passwordLogin("player1", "notmine1");
		// The wrong-password answer (101) clears the typed password for a new try and says why.
		idleUntil("password cleared", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.getPassword().length() == 0 && hasState(AccountState.UNLOGINED)
						&& toasts.contains("密码错误，请重新输入");
			}
		});
		assertFalse(accounts().isLoggedIn());
	}

	private boolean hasState(AccountState state) {
		for (Pair p : states) {
			if (p.first == state) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void captchaAskedAfterRepeatedFailuresThenAccepted() throws Exception {
		server.addAccount("captcha1", "goodpass1", "验证", null);
		for (int i = 0; i < 3; i++) {
			final UcidLoginPage page = passwordLogin("captcha1", "badpass1");
			idleUntil("refusal " + i, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return page.getPassword().length() == 0;
				}
			});
		}
		// The server now wants a captcha (13): the page shows the captcha row with a picture
		// fetched from auth.getCaptcha; the login goes through with the right code.
		final UcidLoginPage page = passwordLogin("captcha1", "goodpass1");
		idleUntil("captcha shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.captchaSection.getVisibility() == View.VISIBLE && server.captchaFor("captcha1") != null;
			}
		});
		assertFalse(accounts().isLoggedIn());
		type(page, R.id.account_captcha_edittext, server.captchaFor("captcha1"));
		click(page, R.id.account_ucidlogin_login_button);
		waitLoggedIn(server.findAccount("captcha1").ucid);
	}

	@Test
	public void staleServerKeyIsRefetchedAndLoginRetried() throws Exception {
		passwordLogin("player1", "secret1");
		waitLoggedIn(100001);
		// A server with a new RSA key: the key the client holds gets 133, the client fetches the new
		// one (config.systemConfig) and sends the login once more.
		final StandInServers rotated = StandInServers.start();
		try {
			rotated.pointAppAt(app);
			passwordLogin("player1", "secret1");
			idleUntil("login on the new server", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rotated.account.isSessionValid(accounts().getSid(), 100001);
				}
			});
			expectPage(PageId.PAGE_ID_ACCOUNT_MANAGER, AccountManagerPage.class);
		} finally {
			rotated.stop();
		}
	}

	@Test
	public void smsCodeLoginThenTicketLogin() throws Exception {
		final String phone = "13900000077";
		LoginFacade.openLoginPage(1);
		SmsCodeSendPage send = expectPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, SmsCodeSendPage.class);
		type(send, R.id.account_smscodesend_phonenum_edittext, phone);
		click(send, R.id.account_smscode_submit_button);
		SmsCodeLoginPage login = expectPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN, SmsCodeLoginPage.class);
		assertNotNull(server.lastSmsCode(phone));
		type(login, R.id.account_smscodelogin_smscode_edittext, server.lastSmsCode(phone));
		click(login, R.id.account_smscodelogin_login_button);
		idleUntil("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return accounts().isLoggedIn();
			}
		});
		expectPage(PageId.PAGE_ID_ACCOUNT_MANAGER, AccountManagerPage.class);
		int ucid = server.findAccount(phone).ucid;
		assertEquals(ucid, accounts().getUcid());
		assertTrue(server.isSessionValid(accounts().getSid(), ucid));
		// The ticket from the answer is kept: the next phone login uses it, without an SMS (J11).
		assertEquals(3, accounts().getLastLoginType());
		final String smsSid = accounts().getSid();
		LoginFacade.openLoginPage(3);
		TicketLoginPage ticket = expectPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN, TicketLoginPage.class);
		type(ticket, R.id.account_ticketlogin_phonenum_edittext, phone);
		click(ticket, R.id.account_ticketlogin_login_button);
		final int id = ucid;
		idleUntil("ticket login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !smsSid.equals(accounts().getSid()) && server.isSessionValid(accounts().getSid(), id);
			}
		});
		expectPage(PageId.PAGE_ID_ACCOUNT_MANAGER, AccountManagerPage.class);
	}

	/** Signs in by SMS code: the phone on the send page, then the code the server sent it. */
	private void smsLogin(String phone) throws Exception {
		LoginFacade.openLoginPage(1);
		SmsCodeSendPage send = expectPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, SmsCodeSendPage.class);
		type(send, R.id.account_smscodesend_phonenum_edittext, phone);
		click(send, R.id.account_smscode_submit_button);
		SmsCodeLoginPage login = expectPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN, SmsCodeLoginPage.class);
		type(login, R.id.account_smscodelogin_smscode_edittext, server.lastSmsCode(phone));
		click(login, R.id.account_smscodelogin_login_button);
		expectPage(PageId.PAGE_ID_ACCOUNT_MANAGER, AccountManagerPage.class);
	}

	@Test
	public void ticketHistoryReopensAfterTappingThePage() throws Exception {
		// two phones signed in by SMS code: the ticket page shows the history arrow
		smsLogin("13900000081");
		smsLogin("13900000082");
		LoginFacade.openLoginPage(3);
		TicketLoginPage ticket = expectPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN, TicketLoginPage.class);
		assertTrue(ticket.getRootView().findViewById(R.id.account_ticketlogin_historylist_imageView).isShown());
		View history = ticket.getRootView().findViewById(R.id.account_ticket_login_history_listview);
		click(ticket, R.id.account_ticketlogin_historylist_imageView);
		assertEquals(View.VISIBLE, history.getVisibility());
		// a tap on the page folds the list; the next tap on the arrow opens it again
		click(ticket, R.id.account_ticket_login_linearlayout);
		assertEquals(View.GONE, history.getVisibility());
		click(ticket, R.id.account_ticketlogin_historylist_imageView);
		assertEquals(View.VISIBLE, history.getVisibility());
	}

	@Test
	public void savedAccountIsDeletedOnConfirmAndKeptOnCancel() throws Exception {
		// the phone list of the ticket page, then the account list of the password login dialog
		smsLogin("13900000091");
		LoginFacade.openLoginPage(3);
		TicketLoginPage ticket = expectPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN, TicketLoginPage.class);
		deleteThenConfirm(ticket, R.id.account_ticketlogin_historylist_imageView, R.id.account_ticket_login_history_listview, "13900000091");

		passwordLogin("player2", "secret2");
		waitLoggedIn(100002);
		LoginFacade.openLoginPageByType(6, true);
		cn.lanvitor.biz.account.pages.login.UcidLoginPage page = expectPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG,
				cn.lanvitor.biz.account.pages.login.UcidLoginPage.class);
		deleteThenConfirm(page, R.id.account_ucidlogin_login_history_imageView, R.id.account_ucidlogin_history_listview, "player2");
	}

	/**
	 * Opens the list (the arrow toggles it, and the ticket page's state is shared), then taps the
	 * row's delete, 取消 (the row stays), its delete again, then 确认 (the row goes).
	 */
	private static void deleteThenConfirm(final BaseInflatedView page, int arrowId, final int listId, final String account) throws Exception {
		click(page, arrowId);
		if (!page.getRootView().findViewById(listId).isShown()) {
			click(page, arrowId);
		}
		for (int button : new int[] { R.id.messageBoxBtn1, R.id.messageBoxBtn2 }) {
			assertTrue(historyRows(page, listId).contains(account));
			ListView list = (ListView) page.getRootView().findViewById(listId);
			View row = list.getChildAt(historyRows(page, listId).indexOf(account));
			assertTrue(row.findViewById(R.id.account_login_history_clear_imageview_layout).performClick());
			Button pressed = (Button) ShadowDialog.getLatestDialog().findViewById(button);
			assertEquals(button == R.id.messageBoxBtn1 ? "取消" : "确认", pressed.getText().toString());
			pressed.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		idleUntil("row deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !historyRows(page, listId).contains(account);
			}
		});
	}

	private static List<String> historyRows(BaseInflatedView page, int listId) {
		ListView list = (ListView) page.getRootView().findViewById(listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1520, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1520);
		List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.account_login_histroy_account)).getText().toString());
		}
		return rows;
	}

	@Test
	public void registerThenLogInWithTheNewUcid() throws Exception {
		LoginFacade.openLoginPage(4);
		UcidRegisterPage register = expectPage(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, UcidRegisterPage.class);
		type(register, R.id.account_ucidregister_password_edittext, "fresh123");
		click(register, R.id.account_ucidregister_register_button);
		UcidRegisterSuccPage done = expectPage(PageId.PAGE_ID_ACCOUNT_UCID_REGISTERSUCC, UcidRegisterSuccPage.class);
		String ucidText = ((EditText) done.getRootView().findViewById(R.id.account_ucidregistersucc_account_edittext))
				.getText().toString();
		int ucid = Integer.parseInt(ucidText);
		assertEquals("fresh123", server.account(ucid).password);
		// The licence link shows the bundled terms page (J14).
		click(done, R.id.account_ucidregistersucc_licence_textview);
		LicencePage licence = expectPage(PageId.PAGE_ID_ACCOUNT_LICENCE, LicencePage.class);
		String url = shadowOf((WebView) licence.getRootView().findViewById(R.id.account_licencen_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/ucgamesdk/tk.html", url);
		InputStream terms = app.getAssets().open("ucgamesdk/tk.html");
		assertTrue(new String(StreamUtil.readAllBytes(terms), "UTF-8").contains("用户服务协议"));
		terms.close();
		click(done, R.id.account_ucidregistersucc_login_button);
		waitLoggedIn(ucid);
	}

	@Test
	public void changePasswordFromAccountManager() throws Exception {
		server.addAccount("changer", "oldpass1", "改密", null);
		passwordLogin("changer", "oldpass1");
		AccountManagerPage manager = waitLoggedIn(server.findAccount("changer").ucid);
		click(manager, R.id.account_manager_changepassword_button);
		ChangePasswordPage change = expectPage(PageId.PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD, ChangePasswordPage.class);
		type(change, R.id.account_ucidchangepassword_currentpassword_edittext, "oldpass1");
		type(change, R.id.account_ucidchangepassword_newpassword_edittext, "newpass2");
		type(change, R.id.account_ucidchangepassword_confirmpassword_edittext, "newpass2");
		click(change, R.id.account_ucidchangepassword_submit_button);
		final AccountServer.Account acc = server.findAccount("changer");
		idleUntil("password changed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "newpass2".equals(server.account(acc.ucid).password);
			}
		});
		// The answer's new session replaces the old one.
		idleUntil("new session", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.isSessionValid(accounts().getSid(), acc.ucid);
			}
		});
	}

	@Test
	public void changePasswordWithExpiredSessionAsksForLoginAgain() throws Exception {
		passwordLogin("player1", "secret1");
		AccountManagerPage manager = waitLoggedIn(100001);
		accounts().setSid("sid-expired");
		click(manager, R.id.account_manager_changepassword_button);
		ChangePasswordPage change = expectPage(PageId.PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD, ChangePasswordPage.class);
		type(change, R.id.account_ucidchangepassword_currentpassword_edittext, "secret1");
		type(change, R.id.account_ucidchangepassword_newpassword_edittext, "secret9");
		type(change, R.id.account_ucidchangepassword_confirmpassword_edittext, "secret9");
		click(change, R.id.account_ucidchangepassword_submit_button);
		// Code 11 (session expired): the login page opens again and the password stays.
		expectPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN, UcidLoginPage.class);
		assertEquals("secret1", server.account(100001).password);
	}

	@Test
	public void logoutConfirmedInDialogClearsSessionAndTellsForeground() throws Exception {
		passwordLogin("player2", "secret2");
		AccountManagerPage manager = waitLoggedIn(100002);
		states.clear();
		final List<Object> pops = new CopyOnWriteArrayList<Object>();
		MessageListener popListener = new MessageListener() {
			@Override
			public void handleMessage(Message2 msg) {
				pops.add(msg.what);
			}
		};
		app.getEventBus().register(EventType.POP_PAGE, popListener);
		click(manager, R.id.btn_logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button confirm = (Button) dialog.findViewById(R.id.messageBoxBtn2);
		assertEquals(activity.getString(R.string.confirm), confirm.getText().toString());
		confirm.performClick();
		// Logout clears the session, then the store sends the new state to the foreground (60001,
		// AccountState ordinal), which posts it on its event bus.
		Pair state = null;
		long end = System.currentTimeMillis() + 10000;
		while ((state == null || state.first != AccountState.UNLOGINED) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			state = states.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertNotNull(state);
		assertEquals(AccountState.UNLOGINED, state.first);
		assertFalse(accounts().isLoggedIn());
		assertEquals(0, accounts().getUcid());
		assertEquals("", accounts().getSid());
		org.json.JSONObject json = new org.json.JSONObject((String) state.second);
		assertEquals("unlogined", json.getString("state"));
		assertEquals(0, json.getJSONObject("data").getInt("ucid"));
		// Its last step closes the account pages.
		idleUntil("account pages closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pops.isEmpty();
			}
		});
	}
}
