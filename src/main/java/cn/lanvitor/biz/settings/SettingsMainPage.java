/*
 * Top-level settings screen: it links to the account, common, download and space-manager pages,
 * feedback and about, and also offers a new-version check and the auto-check toggle. Most buttons
 * just post SWITCH_PAGE with a page id on the app's event bus. The account button instead switches
 * directly when the user is logged in, or starts a login whose AccountLoginCallback opens the
 * account manager on success. The version label comes from the package info. When Logger.isDebug()
 * is true, an extra entry opens a lazily built test dialog, and its OK listener is
 * TestPageClickListener.
 */
package cn.lanvitor.biz.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.base.ui.UpgradeChecker;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;
import cn.lanvitor.system.service.UpgradeService;

public class SettingsMainPage extends BaseInflatedView implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, MessageListener {

	private ScrollView scrollView;
	private TextView versionText;
	private AlertDialog dialog;
	private EditText inputEdit;
	private ViewGroup dialogView;
	/**
	 * Package-visible and reassigned on every showTestDialog, so same-package code holding this
	 * page reaches the current OK button.
	 */
	Button positiveButton;

	public SettingsMainPage(Context context) {
		super(context, R.layout.settings_main);
		Logger.debug("Settings#SettingsPage init");

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		tvTitle.setText(context.getResources().getString(R.string.settings));
		tvTitle.setOnClickListener(this);

		scrollView = (ScrollView) findViewById2(R.id.settingScrollViewID);

		((ToggleButton) findViewById2(R.id.cbAutoCheckNewVersion))
				.setOnCheckedChangeListener(this);

		findViewById2(R.id.btnAccountInfo).setOnClickListener(this);
		findViewById2(R.id.btnCommonSettings).setOnClickListener(this);
		findViewById2(R.id.btnDownloadSettings).setOnClickListener(this);
		findViewById2(R.id.btnPacketManagerSettings).setOnClickListener(this);
		findViewById2(R.id.btnCheckNewVersion).setOnClickListener(this);
		findViewById2(R.id.btnFeedback).setOnClickListener(this);
		findViewById2(R.id.btnAbout).setOnClickListener(this);

		SharedPreferences prefs = this.app.getPrefs();
		((ToggleButton) findViewById2(R.id.cbAutoCheckNewVersion))
				.setChecked(prefs.getBoolean("auto_check_new_version", true));

		// The test entry is hidden and gets no listener unless Logger.isDebug(), and onClick
		// checks again before opening the dialog.
		View lv = findViewById2(R.id.test_lv);
		if (Logger.isDebug()) {
			lv.setVisibility(View.VISIBLE);
			lv.setOnClickListener(this);
		} else {
			lv.setVisibility(View.GONE);
		}
		
		
		versionText = (TextView) findViewById2(R.id.tvVersionCode);
		try {
			// With versionName 3.2 the label reads "V3.2"; if the package lookup throws, the error
			// is logged and the label keeps its layout text.
			String str = "V"
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName;
			versionText.setText(str);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHeaderBarBack:
			initServices();
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			break;
		case R.id.btnAccountInfo:
			// A logged-in user goes straight to the account manager, and the stat carries the ucid
			// through %d. Otherwise a login prompt is set up, and AccountLoginCallback does the
			// switch only after a successful login.
			if (this.app.getAccountManager()
					.isLoggedIn()) {
				AccountComponent.getInstance().switchPage(
						PageId.PAGE_ID_ACCOUNT_MANAGER, null);
				StatisticsManager.getInstance().addStat(
						String.format("btn_zone`gd_sz_zhzl`%d`",
								NineGameClientApplication.getInstance()
										.getAccountManager().getUcid()));
			} else {
				StatisticsManager.getInstance().addStat(
						"btn_signinpage`gd_sz_zhzl``");

				// The button text, empty hint, subtitle and StatInfo item reach the base response
				// handler through the AccountLoginCallback constructor.
				PromptParams params = new PromptParams(1);
				params.setButtonText(context2.getString(R.string.login));
				params.setHint("");
				params.setSubtitle("slidepage");
				StatInfo info = new StatInfo();
				info.a1 = "gd_sz_zhzl";
				params.setItem(info);

				AccountComponent.getInstance().login(
						new AccountLoginCallback(this, params));
			}
			break;
		case R.id.btnCommonSettings:
			// Page switches go through the event bus as a Pair of page id and null data, unlike
			// the account case, which calls AccountComponent directly.
			this.app.getEventBus().postWithArg(
					EventType.SWITCH_PAGE,
					new Pair(PageId.PAGE_ID_COMMON_SETTINGS, null),
					3);
			break;
		case R.id.btnDownloadSettings:
			this.app.getEventBus().postWithArg(
					EventType.SWITCH_PAGE,
					new Pair(PageId.PAGE_ID_DOWNLOAD_SETTINGS, null),
					3);
			break;
		case R.id.btnPacketManagerSettings:
			this.app.getEventBus().postWithArg(
					EventType.SWITCH_PAGE,
					new Pair(PageId.PAGE_ID_SPACE_MANAGER, null),
					3);
			break;
		case R.id.btnCheckNewVersion:
			// While UpgradeService runs, a toast is shown instead of starting another check;
			// otherwise UpgradeChecker is called with true. The stat is logged in both cases.
			if (JsonUtils.isServiceRunning(context2, UpgradeService.class.getCanonicalName())) {
				this.app.showAnimationsToast("已启动后台下载,请稍候...", null, 0, 0);
			} else {
				new UpgradeChecker(context2).checkUpdate(true);
			}
			StatisticsManager.getInstance().addStat(
					"btn_checkselfupgrade`gd_sz``");
			break;
		case R.id.btnFeedback:
			this.app.getEventBus().postWithArg(EventType.SWITCH_PAGE,
					new Pair(PageId.PAGE_ID_FEEDBACK, null),
					3);
			StatisticsManager.getInstance().addStat("btn_suggestion`gd_sz``");
			break;
		case R.id.btnAbout:
			this.app.getEventBus().postWithArg(EventType.SWITCH_PAGE,
					new Pair(PageId.PAGE_ID_ABOUT, null),
					3);
			StatisticsManager.getInstance().addStat("btn_about`gd_sz``");
			break;

		case R.id.test_lv:
			if (Logger.isDebug()) {
				showTestDialog();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed keeps the constructor's setChecked call from writing the preference back or
		// logging a stat.
		if (buttonView.isPressed()) {
			SharedPreferences.Editor editor = this.app.getPrefs().edit();
			switch (buttonView.getId()) {
			case R.id.cbAutoCheckNewVersion:
				editor.putBoolean("auto_check_new_version", isChecked).commit();
				if (isChecked) {
					StatisticsManager.getInstance().addStat(
							"btn_turnon`gd_sz_zdjc``");
				} else {
					StatisticsManager.getInstance().addStat(
							"btn_turnoff`gd_sz_zdjc``");
				}
				break;
			}
		}
	}

	@Override
	public void handleMessage(Message2 message) {
	}

	@Override
	public boolean handleBackPressed() {
		initServices();
		return true;
	}

	/**
	 * Both the header back button and handleBackPressed close the page through this POP_PAGE
	 * event.
	 */
	private void initServices() {
		this.eventBus.postWithArg(EventType.POP_PAGE, null,
				3);
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);
	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		this.scrollView.scrollTo(0, 0);
	}

	private void showTestDialog() {
		// The dialog, its view and the input field are built once and reused on later calls.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context2);
			builder.setTitle(R.string.test_setting);
			LayoutInflater layoutInflater = LayoutInflater.from(context2);
			dialogView = (ViewGroup) layoutInflater.inflate(
					R.layout.test_input_dialog, null);

			inputEdit = (EditText) dialogView.findViewById(R.id.test_input);
			inputEdit.addTextChangedListener(new TestInputWatcher(this));
			builder.setView(dialogView);
			builder.setPositiveButton(android.R.string.ok,
					new TestPageClickListener(this));

			dialog = builder.create();

		}
		// show() must come first, because the dialog creates its buttons when shown and the
		// getButton call below depends on them.
		dialog.show();

		// Stays disabled until the input watcher accepts the text
		positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setEnabled(false);

		// Clearing the text each time makes a reused dialog start empty.
		inputEdit.setText("");
	}

}
