/*
 * Download settings screen with four toggles that are loaded from and saved to shared preferences:
 * silent install, auto install, delete package, and delete package on uninstall. Turning silent
 * install on is not saved here. SilentInstallTask checks for root on a background thread and
 * either saves the flag or hands RootDeniedTask to the UI thread to uncheck the toggle. Every
 * other change commits at once and, except for the uninstall toggle, logs an on or off stat. The
 * back button and handleBackPressed both pop the page through initServices.
 */
package cn.lanvitor.biz.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

public class SettingsDownloadPage extends BaseInflatedView implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		MessageListener {

	private ScrollView scrollView;

	public SettingsDownloadPage(Context context) {
		super(context, R.layout.settings_download);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		tvTitle.setText(context.getResources().getString(
				R.string.settings_download));
		tvTitle.setOnClickListener(this);

		scrollView = (ScrollView) findViewById2(R.id.settingScrollViewID);

		((ToggleButton) findViewById2(R.id.cbSilentInstall))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbAutoInstall))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbAutoDeletePkg))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbUninstallAutoDeletePkg))
				.setOnCheckedChangeListener(this);

		// These setChecked calls run with nothing pressed, so the isPressed guard in
		// onCheckedChanged keeps them from writing or logging.
		SharedPreferences prefs = this.app.getPrefs();
		((ToggleButton) findViewById2(R.id.cbSilentInstall))
				.setChecked(prefs.getBoolean(
						"silent_install", false));
		((ToggleButton) findViewById2(R.id.cbAutoInstall))
				.setChecked(prefs.getBoolean(
						"auto_install", true));
		((ToggleButton) findViewById2(R.id.cbAutoDeletePkg))
				.setChecked(prefs.getBoolean(
						"auto_delete_pkg", true));
		((ToggleButton) findViewById2(R.id.cbUninstallAutoDeletePkg))
				.setChecked(prefs.getBoolean(
						"pref_uninstall_auto_delete_pkg", true));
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
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.isPressed()) {
			SharedPreferences prefs = this.app.getPrefs();
			SharedPreferences.Editor editor = prefs.edit();
			switch (buttonView.getId()) {
			case R.id.cbAutoInstall:
				editor.putBoolean("auto_install", isChecked).commit();
				if (isChecked) {
					StatisticsManager.getInstance().addStat(
							"btn_turnon`gd_sz_xzaz_zdaz``");
				} else {
					StatisticsManager.getInstance().addStat(
							"btn_turnoff`gd_sz_xzaz_zdaz``");
				}
				break;
			case R.id.cbSilentInstall: {
				// The toggle shows checked while the root check runs, and the preference is left
				// unchanged until SilentInstallTask saves it.
				if(isChecked){
					// Root check runs off the UI thread
					TaskExecutor.execute(new SilentInstallTask(this, buttonView));
					break;
				}else {
					// Turning silent install off needs no root check, so it is saved at once.
					editor.putBoolean("silent_install", false).commit();
					StatisticsManager.getInstance().addStat(
							"btn_turnoff`gd_sz_xzaz_jmaz``");
					break;
				}
			}
			case R.id.cbAutoDeletePkg:
				editor.putBoolean("auto_delete_pkg", isChecked).commit();
				if (isChecked) {
					StatisticsManager.getInstance().addStat(
							"btn_turnon`gd_sz_xzaz_zdscazb``");
				} else {
					StatisticsManager.getInstance().addStat(
							"btn_turnoff`gd_sz_xzaz_zdscazb``");
				}
				break;
			case R.id.cbUninstallAutoDeletePkg:
				// This toggle only saves its value and logs no stat.
				editor.putBoolean("pref_uninstall_auto_delete_pkg", isChecked).commit();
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
	 * Posts POP_PAGE on the event bus; both the header back button and handleBackPressed close the
	 * page this way.
	 */
	private void initServices() {
		eventBus.postWithArg(EventType.POP_PAGE, null, 3);
	}

	@Override
	public void onLoadData(Object eventArg) {
		super.onLoadData(eventArg);
	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		// Title taps call this to return the scroll view to the top.
		scrollView.scrollTo(0, 0);
	}
}
