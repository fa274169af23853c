/*
 * Dialog page for account-and-password login, with a dropdown of saved accounts. setupViews fills
 * the fields from the prompt parameters, the device id or the first saved entry, then attaches
 * watchers and key listeners. usingUsername decides where the submitted password comes from: when
 * it is set, getPasswordInput returns usernameCache, which is filled from a saved entry, and
 * PasswordMaskWatcher keeps the field to one typed character; when it is clear, the password is
 * the field text held in passwordCache. submitLogin validates the input, builds a LoginParams and
 * hands it to AccountActions.login. The history list is rebuilt on each expand, and its data and
 * items lists are edited in step.
 */
package cn.lanvitor.biz.account.pages.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidHistoryDao;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.lanvitor.biz.account.pages.view.ContextMenuDetectEditText;
import cn.lanvitor.biz.account.pages.view.VerticalScrollview;
import cn.lanvitor.biz.account.pages.widget.LoginShortcutBinder;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UcidLoginPage extends AccountBasePage implements View.OnClickListener {
	VerticalScrollview scrollView;
	ContextMenuDetectEditText accountEdit;
	ContextMenuDetectEditText passwordEdit;
	LinearLayout captchaSection;
	EditText captchaEdit;
	/**
	 * Holds the PasswordMaskWatcher from createAccountWatcher, which setupInputWatchers attaches
	 * to passwordEdit.
	 */
	TextWatcher accountWatcher;
	/**
	 * Holds the InputWatcher, which ends up on accountEdit.
	 */
	private TextWatcher passwordWatcher;
	MessageBoxDialog loadingHelper;
	/**
	 * True while the history list is visible; toggleHistory flips it and collapseHistory clears
	 * it.
	 */
	boolean historyExpanded = false;
	/**
	 * Account text captured when the history opens, used to flag the matching row; setupViews
	 * first sets it to AccountGlobals.appKey.
	 */
	private String lastAccount = "";
	ListView historyList = null;
	private LoginHistoryAdapter historyAdapter = null;
	/**
	 * Chooses the password source: true means usernameCache, and false means the field text.
	 */
	boolean usingUsername = true;
	/**
	 * Last account value set or read; initServices refreshes it with the trimmed field text.
	 */
	private String accountName = "";
	/**
	 * Saved password stored by setAccountInput while usingUsername is true.
	 */
	private String usernameCache = "";
	/**
	 * Copy of the password field text; PasswordMaskWatcher and getPasswordInput write it.
	 */
	String passwordCache = "";

	public UcidLoginPage(Context ctx) {
		super(ctx, R.layout.account_ucid_login_dialog_page);
		viewType = ViewType.TYPE_DIALOG;
		setupViews();
	}

	private void setupViews() {
		// A non-blank footer becomes the account name here, and again in setupInputWatchers.
		PromptParams params = LoginFacade.getCurrentParams();
		if (params != null) {
			((TextView) findViewById2(R.id.account_dialog_title))
					.setText(params.getButtonText());
			((TextView) findViewById2(R.id.account_login_info))
					.setText(params.getHint());
			if (!StringUtils.isBlank(params.getFooter())) {
				setAccountName(params.getFooter());
			}
		}

		lastAccount = AccountGlobals.appKey;
		scrollView = (VerticalScrollview) findViewById2(R.id.account_scrollview);
		historyList = (ListView) findViewById2(R.id.account_ucidlogin_history_listview);
		accountEdit = (ContextMenuDetectEditText) findViewById2(R.id.account_ucidlogin_account_edittext);
		passwordEdit = (ContextMenuDetectEditText) findViewById2(R.id.account_ucidlogin_passowrd_edittext);
		captchaSection = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
		// The captcha row starts hidden; its visibility later decides whether submitLogin demands
		// a captcha.
		captchaSection.setVisibility(View.GONE);
		captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);

		setupClickListeners();
		setupSmartLogin();
		accountWatcher = createAccountWatcher();
		passwordWatcher = createPasswordWatcher();
		// The arguments go in the reverse order of the parameter names, so accountEdit gets the
		// InputWatcher and passwordEdit gets the PasswordMaskWatcher.
		setupInputWatchers(passwordWatcher, accountWatcher);

		accountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		setContextMenuCallbacks();
	}

	private void setContextMenuCallbacks() {
		// The account field's context menu empties the password field through
		// ClearPasswordCallback.
		accountEdit.setContextMenuSelectedCallback(new ClearPasswordCallback(
				this));

		passwordEdit.setContextMenuSelectedCallback(new PageLifecycleListener(
				this));
	}

	private void setupClickListeners() {
		findViewById2(R.id.account_dialog_close).setOnClickListener(this);
		findViewById2(R.id.btn_signup).setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_login_history_imageView)
				.setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_forgetpassword_textview)
				.setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_login_button)
				.setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_linearlayout).setOnClickListener(
				this);

		historyList.setOnTouchListener(new TouchParentDisallowListener(this));

		findViewById2(R.id.account_ucidlogin_login_history_imageView)
				.setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_forgetpassword_textview)
				.setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_login_button)
				.setOnClickListener(this);
	}

	private void setupInputWatchers(TextWatcher accountWatcher,
			TextWatcher passwordWatcher) {
		// Saved entries: the first one supplies the defaults, and the count decides whether the
		// history arrow shows.
		ArrayList listEncrypted = ManagerProvider.getConfigManager()
				.listEncrypted();
		PromptParams params = LoginFacade.getCurrentParams();
		// The order of preference is the prompt footer, then the device id, then the first saved
		// entry, then empty fields.
		if (params != null && !StringUtils.isBlank(params.getFooter())) {
			setAccountName(params.getFooter());
			setUsingUsername(false);
		} else {
			if (StringUtils.isNotEmpty(AccountGlobals.deviceId)) {
				// The device id fills the account, and the password starts empty in field-text
				// mode.
				setAccountName(AccountGlobals.deviceId);
				setUsingUsername(false);
				setAccountInput("");
			} else if (listEncrypted != null && listEncrypted.size() > 0) {
				SessionDetail detail = (SessionDetail) listEncrypted.get(0);
				if (detail != null) {
					// The mode is set before setAccountInput, which picks its cache by mode. An
					// entry with a saved password (p2) uses that mode and fills it in.
					if (TextUtils.isEmpty(detail.getP2())) {
						setUsingUsername(false);
					} else {
						setUsingUsername(true);
					}
					setAccountName(detail.getAccount());
					setAccountInput(detail.getP2());
				}
			} else {
				// 没有历史账号
				setUsingUsername(false);
				setAccountName("");
				setAccountInput("");
			}

			// 如果小于等于一个账号，则隐藏历史下拉框
			ImageView historyView = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
			// With zero or one saved entry the history arrow is hidden, since there is nothing
			// else to pick.
			if (listEncrypted == null || listEncrypted.size() <= 1) {
				historyView.setVisibility(View.GONE);
			} else {
				// 如果是两个，则高度小于3个的情况下
				if (listEncrypted.size() == 2) {
					ViewGroup.LayoutParams lp = historyView.getLayoutParams();
					// With exactly two entries the height is cut to two thirds using integer math;
					// for example, 90 becomes 60.
					lp.height = lp.height * 2 / 3;
					historyView.setLayoutParams(lp);
				}
				historyView.setVisibility(View.VISIBLE);
			}

			// Reached only when the prompt has no footer; the footer path attaches none of these
			// watchers or listeners.
			accountEdit.addTextChangedListener(accountWatcher);
			passwordEdit.addTextChangedListener(passwordWatcher);
			passwordEdit.setOnKeyListener(new PasswordDeleteKeyListener(this));
			accountEdit.setOnEditorActionListener(new FocusNextEditorListener(this));
			passwordEdit.setOnEditorActionListener(new SubmitEditorListener(this));
			captchaEdit.setOnKeyListener(new EnterSubmitKeyListener(this));
			captchaEdit.setOnKeyListener(new EnterKeyListener(this));
		}
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);
	}

	private TextWatcher createPasswordWatcher() {
		return new InputWatcher(this);
	}

	private TextWatcher createAccountWatcher() {
		return new PasswordMaskWatcher(this);
	}

	private void setupSmartLogin() {
		TextView smartLoginView = (TextView) findViewById2(R.id.account_smarticonlogin_textview);
		LoginShortcutBinder shortcutManager = new LoginShortcutBinder(
				smartLoginView);
		shortcutManager.bindPhoneLogin(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.account_dialog_close:
			AccountComponent.getInstance().popPage(
					AccountComponent.getInstance().getPendingRequests());

			if (!app.getAccountManager().isLoggedIn()) {
				AccountComponent.getInstance().notifyAccountState(
						AccountState.UNLOGINED);
			}

			break;

		case R.id.btn_signup:
			eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(
					PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null),
					3);
			AccountComponent.getInstance().logStat(
					"btn_signup`" + LoginFacade.getChannel() + "``");
			break;

		case R.id.account_ucidlogin_linearlayout:
			// A tap on the outer layout closes the history dropdown if it is open.
			collapseHistory();
			break;

		case R.id.account_ucidlogin_login_history_imageView:
			toggleHistory(v);
			break;

		case R.id.account_ucidlogin_forgetpassword_textview:
			// Opens the forgot-password page, passing a fixed web address as its data.
			AccountComponent.getInstance().switchPage(
					PageId.PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD,
					"https://id.account.example/security/forgotpassword/index?appId=YOUR_APP_ID");
			break;

		case R.id.account_ucidlogin_login_button:
			// The sign-in stat is logged only when no captcha row is showing.
			if (!captchaSection.isShown()) {
				AccountComponent.getInstance().logStat(
						"btn_signin`" + LoginFacade.getChannel() + "``");
			}

			submitLogin();
			break;
		}
	}

	final void submitLogin() {
		// initServices reads and stores the trimmed account, and getPasswordInput also refreshes
		// passwordCache from the field.
		String account = initServices();
		String password = getPasswordInput();

		if (!isAccountValid(account)) {
			return;
		}

		// The password checks are skipped while usingUsername is set, because the password then
		// comes from the saved cache rather than the field.
		if (!isUsingUsername() && !isPasswordValid(password)) {
			return;
		}

		String token = captchaEdit == null ? "" : captchaEdit.getText()
				.toString();
		if (captchaSection.isShown() && StringUtils.isEmpty(token)) {
			SystemUtils.showToast("请输入验证码！");
			return;
		}

		LoginParams loginParams = new LoginParams();
		loginParams.setAccount(account);
		loginParams.setLoginType(0);
		loginParams.setPassword(password);
		loginParams.setAutoLogin(true);
		loginParams.setRemember(true);
		loginParams.setToken(token);
		// The login type is 0 here; the channel is 1 while usingUsername is set and 0 otherwise.
		loginParams.setLoginChannel(usingUsername ? 1 : 0);

		AccountActions.login(loginParams, createLoginTask());
	}

	private RequestCallback createLoginTask() {
		SpinningDialog spin = AccountViewUtils.createLoadingDialog(context2,
				"正在轻松登录...");
		return new LoginResultHandler(this, spin);
	}

	/**
	 * Emptiness is checked before AccountViewUtils.isValidPassword, so each case gets its own
	 * toast.
	 */
	private boolean isPasswordValid(String password) {
		if (StringUtils.isEmpty(password)) {
			SystemUtils.showToast("请输入密码");
			return false;
		}
		if (!AccountViewUtils.isValidPassword(password)) {
			SystemUtils.showToast("密码要求6~20位之间");
			return false;
		}
		return true;
	}

	/**
	 * Only emptiness and spaces are checked. initServices has already trimmed the outer spaces, so
	 * this catches inner ones, such as "ab cd".
	 */
	private boolean isAccountValid(String account) {
		if (StringUtils.isEmpty(account)) {
			SystemUtils.showToast("请输入用户名");
			return false;
		}
		if (account.contains(" ")) {
			SystemUtils.showToast("用户名不能包含空格");
			return false;
		}

		return true;
	}

	@SuppressLint("UseSparseArrays")
	private void toggleHistory(View view) {
		ImageView imageView = (ImageView) view;
		// Collapse path: the arrow points down, the list is hidden and the scroll view stops
		// redirecting touches.
		if (historyExpanded) {

			imageView.setImageDrawable(context2.getResources().getDrawable(
					R.drawable.account_img_arrow_down));
			historyList.setVisibility(View.GONE);

			scrollView.setRedirectTouch(false);

		} else {
			imageView.setImageDrawable(context2.getResources().getDrawable(
					R.drawable.account_img_arrow_up));
			historyList.setVisibility(View.VISIBLE);

			scrollView.setRedirectTouch(true);

			// The current field text decides which row is flagged as matching.
			lastAccount = this.accountEdit.getText().toString();

			// data holds one map per shown row, with key 1 for the account, 2 for the remark and 3
			// for whether it matches the field. items holds the matching SessionDetail at the same
			// index, which deleteHistoryItem relies on.
			ArrayList data = new ArrayList();

			List items = new ArrayList();

			Iterator iterator = loadHistoryAccounts().iterator();
			while (iterator.hasNext()) {
				HashMap hashMap = new HashMap();
				SessionDetail item = (SessionDetail) iterator.next();
				String account = item.getAccount();
				// Empty accounts and accounts containing '#' are skipped. For example, with field
				// text "alice", the entries "alice", "bob#1" and "" yield a single row flagged
				// true.
				if (StringUtils.isNotEmpty(account) && !account.contains("#")) {
					items.add(item);
					hashMap.put(1, item.getAccount());
					hashMap.put(2, item.getRemark());
					if (lastAccount != null && lastAccount.equals(account)) {
						hashMap.put(3, true);
					} else {
						hashMap.put(3, false);
					}
					data.add(hashMap);
				}
			}

			// A new adapter is built on every expand from the entries read at that moment.
			historyAdapter = new LoginHistoryAdapter(context2, historyItemTypes,
					data, new AccountItemHandler(this, data, items, imageView));

			historyList.setAdapter(historyAdapter);
		}

		// Flipped after either branch, so each click alternates between the two states.
		historyExpanded = !historyExpanded;
	}

	private ArrayList loadHistoryAccounts() {
		return ManagerProvider.getConfigManager().listEncrypted();
	}

	/**
	 * position must index both data and items. Both are changed only when the removal succeeds,
	 * and in step, so they stay aligned.
	 */
	void deleteHistoryItem(ArrayList data, int position, List items) {
		String userName = ((HashMap) data.get(position)).get(1).toString();
		if (removeHistoryAccount(userName)) {

			data.remove(position);
			String account = ((SessionDetail) items.remove(position))
					.getAccount();
			historyAdapter.setItems(data);
			historyAdapter.notifyDataSetChanged();

			if (data.size() <= 0 || data.size() >= 5) {
			}
			if (AccountGlobals.deviceId.equals(account)) {

			}

		}

	}

	/**
	 * Both stores are touched on every call, because each call runs before the results are
	 * combined.
	 */
	private boolean removeHistoryAccount(String userId) {
		UcidHistoryDao username = ManagerProvider.getConfigManager();
		SessionDetail detail = new SessionDetail();
		detail.setAccount(userId);
		int markDeleted = username.markDeleted(detail);
		int boolean1 = markDeleted;
		boolean boolean2 = ManagerProvider.getDbManager().removeUser(userId);
		// Counts as removed when markDeleted changed at least one row or getDbManager().removeUser
		// deleted the account.
		return boolean2 || boolean1 > 0;
	}

	/**
	 * Does the same as the close button; true marks the back press as handled.
	 */
	@Override
	public boolean handleBackPressed() {
		AccountComponent.getInstance().popPage(
				AccountComponent.getInstance().getPendingRequests());

		if (!app.getAccountManager().isLoggedIn()) {
			AccountComponent.getInstance().notifyAccountState(
					AccountState.UNLOGINED);
		}
		return true;
	}

	/**
	 * Trims outer whitespace, so "  bob " becomes "bob" before validation.
	 */
	public String initServices() {
		this.accountName = this.accountEdit.getText().toString().trim();
		return accountName;
	}

	/**
	 * Stores the name at once; UpdateNameTask updates the field later on the UI thread.
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
		TaskExecutor.runOnUiThread(new UpdateNameTask(this, accountName));
	}

	/**
	 * Always refreshes passwordCache from the field, but returns usernameCache while usingUsername
	 * is set.
	 */
	public String getPasswordInput() {
		this.passwordCache = passwordEdit.getText().toString();
		return this.usingUsername ? this.usernameCache : this.passwordCache;
	}

	/**
	 * Writes to the cache of the current mode, so callers set usingUsername first. The input is
	 * then handed to PasswordFillTask on the UI thread.
	 */
	public void setAccountInput(String input) {
		if (this.usingUsername) {
			this.usernameCache = input;
		} else {
			this.passwordCache = input;
		}

		TaskExecutor.runOnUiThread(new PasswordFillTask(this, input));
	}

	public boolean isUsingUsername() {
		return this.usingUsername;
	}

	public void setUsingUsername(boolean value) {
		this.usingUsername = value;
	}

	/**
	 * Does nothing when the list is already closed.
	 */
	private void collapseHistory() {
		if (this.historyExpanded) {
			ImageView imageView = (ImageView) this
					.findViewById2(R.id.account_ucidlogin_login_history_imageView);
			imageView.setImageDrawable(this.context2.getResources().getDrawable(
					R.drawable.account_img_arrow_down));
			this.historyList.setVisibility(View.GONE);

			scrollView.setRedirectTouch(false);

			this.historyExpanded = false;
		}

	}

	/**
	 * Posts LoginModeToggleTask with the requested mode to the UI thread.
	 */
	void setLoginModeAsync(boolean toUsernameMode) {
		TaskExecutor.runOnUiThread(new LoginModeToggleTask(this, toUsernameMode));
	}

	/**
	 * Passed to LoginHistoryAdapter as its item types.
	 */
	private static final int[] historyItemTypes = new int[] { 0, 1 };
}
