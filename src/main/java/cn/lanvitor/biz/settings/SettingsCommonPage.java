/*
 * Common settings screen: it wires the header, a shortcut button, a clear-cache button and two
 * toggles, and seeds the toggles from shared preferences. Clearing the cache crosses threads in
 * three steps. The click disables the button and starts ClearCacheTask in the background, which
 * drops the search history and calls initServices to delete files. ClearCacheDoneTask then reports
 * the size on the UI thread and re-enables the button. Toggle changes are committed to
 * preferences, logged as stats and announced on the event bus, and back presses pop the page
 * through the bus.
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
import cn.lanvitor.biz.util.ShortcutHelper;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.system.service.UpgradeService;
import cn.lanvitor.biz.util.AppUtils;

import org.json.JSONObject;
import java.io.File;

public class SettingsCommonPage extends BaseInflatedView implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		MessageListener {

	private ScrollView scrollView;
	private View shortcutButton;
	/**
	 * Package-visible because ClearCacheDoneTask re-enables it from outside this class.
	 */
	View clearCacheButton;
	private boolean enabled = true;

	public SettingsCommonPage(Context context) {
		super(context, R.layout.settings_common);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		tvTitle.setText(context.getResources().getString(
				R.string.settings_common));
		tvTitle.setOnClickListener(this);

		scrollView = (ScrollView) findViewById2(R.id.settingScrollViewID);

		shortcutButton = findViewById2(R.id.btnShortCut);
		shortcutButton.setOnClickListener(this);
		clearCacheButton = findViewById2(R.id.btnClearCache);
		clearCacheButton.setOnClickListener(this);
		((ToggleButton) findViewById2(R.id.receiveNotification)).setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbNoImages)).setOnCheckedChangeListener(this);


		// The listeners are already attached, but nothing is pressed while the constructor runs,
		// so onCheckedChanged ignores these setChecked calls and writes or logs nothing.
		SharedPreferences prefs = this.app.getPrefs();
		((ToggleButton) findViewById2(R.id.cbNoImages)).setChecked(prefs.getBoolean("pref_no_images", false));
		((ToggleButton) findViewById2(R.id.receiveNotification)).setChecked(prefs.getBoolean("pref_receive_notifications", true));
	}

	// Deletes the cache files and returns the bytes freed; the upgrade directory is skipped while
	// UpgradeService runs
	final long initServices() {
		// total stays 0 while UpgradeService runs, so in that case only the web image directory
		// counts.
		long total = 0;
		boolean isRunning = JsonUtils.isServiceRunning(this.context2, UpgradeService.class.getCanonicalName());
		if (!isRunning) {
			total = 0L + clearDir(AppUtils.getUpgradeDir(this.context2));
		}
		return total
				+ clearDir(AppUtils.getWebImagesDir(this.context2));
	}

	/** Deletes the files directly inside dir (not subdirectories); returns the bytes freed. */
	private static long clearDir(File dir) {
		long freed = 0;
		// A null dir, or a null array from listFiles, frees nothing and returns 0.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// The length is read before deleting because a deleted file no longer reports its
				// size. Only files whose delete succeeds add to the total: 100 and 250 byte files
				// that are both deleted give 350.
				long length = file.length();
				if (file.isFile() && file.delete()) {
					freed += length;
				}
			}
		}
		return freed;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHeaderBarBack:
			popPage();
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			break;
		case R.id.btnShortCut:
			createShortcut();
			StatisticsManager.getInstance().addStat(
					"btn_shortcut`gd_sz_tysz_cjkjfs``");
			break;
		case R.id.btnClearCache:
			StatisticsManager.getInstance().addStat(
					"btn_clearcache`gd_sz_tysz_qchc``");
			// The button stays disabled until ClearCacheDoneTask runs, and a disabled view
			// delivers no clicks, so a second clear can't start meanwhile.
			app.showAnimationsToast("开始清除缓存...", null, 0, 0);
			clearCacheButton.setEnabled(false);
			TaskExecutor.execute(new ClearCacheTask(this));
			break;
		}
	}

	
	
	private void createShortcut() {
		Context context = this.context2;
		String shortcutName = context2.getString(R.string.mygame_name);
		// With a positive count the method shows the already-added toast and returns. At zero it
		// adds the main shortcut with the app name and icon, then reaches the created toast.
		int shortcutCount = ShortcutHelper.countFavorites(context, shortcutName,
				this.context2.getPackageName());
		if (shortcutCount > 0) {
			app.showAnimationsToast("快捷方式已添加", null, 0, 0);
			return;
		} else if (shortcutCount == 0){
			// 创建快捷方式
			ShortcutHelper.addMainShortcut(this.context2,
					this.context2.getResources().getString(R.string.mygame_name),
					R.drawable.icon_mygame);
		}
		app.showAnimationsToast("我的游戏快捷方式已创建", null, 0, 0);
		return;
	}
	
	
	private void notifySettingsChanged() {
		try {
			JSONObject json = new JSONObject();
			// The value is read back from preferences, so this must run after the commit in
			// onCheckedChanged to carry the new state.
			json.put("image_disabled", app.getPrefs()
					.getBoolean("pref_no_images", false));
			eventBus.postWithArg(EventType.SETTINGS_CHANGED, json.toString(),
					2);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed separates user taps from programmatic setChecked calls, such as those in the
		// constructor.
		if (buttonView.isPressed()) {
			SharedPreferences prefs = this.app.getPrefs();
			SharedPreferences.Editor editor = prefs.edit();
			switch (buttonView.getId()) {
			case R.id.cbNoImages:
				editor.putBoolean("pref_no_images", isChecked).commit();
				if (isChecked) {
					StatisticsManager.getInstance().addStat(
							"btn_turnon`gd_sz_tysz_wtsll``");
				} else {
					StatisticsManager.getInstance().addStat(
							"btn_turnoff`gd_sz_tysz_wtsll``");
				}
				// The image toggle sends two events: first the no-image mode with its Boolean,
				// then the SETTINGS_CHANGED JSON built from the committed preference.
				this.eventBus.postWithArg(
						EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE,
						Boolean.valueOf(isChecked), 2);

				notifySettingsChanged();
				break;
			case R.id.receiveNotification:
				// The value is committed before the event is posted, so anything reacting to the
				// event and reading preferences sees the new setting.
				editor.putBoolean("pref_receive_notifications", isChecked).commit();
				if (isChecked) {
					StatisticsManager.getInstance().addStat(
							"btn_turnon`gd_sz_tysz_tzlxx``");
				} else {
					StatisticsManager.getInstance().addStat(
							"btn_turnoff`gd_sz_tysz_tzlxx``");
				}
				this.eventBus.postWithArg(
						EventType.SETTING_CONFIG_NOTIFICATIONS_RECEIVE, null,
						2);
				break;
			}
		}
	}

	@Override
	public void handleMessage(Message2 message) {
	}


	@Override
	public boolean handleBackPressed() {
		popPage();
		return true;
	}

	private void popPage() {
		// Both the header back button and handleBackPressed close the page through this event
		// rather than directly.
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
		// Title taps call this to return the scroll view to the top.
		this.scrollView.scrollTo(0, 0);
	}
}
