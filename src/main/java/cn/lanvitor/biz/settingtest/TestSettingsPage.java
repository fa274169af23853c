/*
 * The constructor inflates the settings_test layout and wires its buttons. The alarm, push and
 * stat interval buttons each get a listener paired with the EditText that holds their value, and
 * the kill-process and list-view buttons get listeners of their own. The back button and the two
 * page-opening buttons go to this class's onClick, which posts POP_PAGE or SWITCH_PAGE on the
 * event bus.
 */
package cn.lanvitor.biz.settingtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

/**
 * Debug page: alarm, push and stat intervals, kill process, and the other test pages.
 */
public class TestSettingsPage extends BaseInflatedView implements View.OnClickListener {
	/**
	 * The application preferences, taken from app once in the constructor.
	 */
	SharedPreferences prefs;

	public TestSettingsPage(Context context) {
		super(context, R.layout.settings_test);
		prefs = app.getPrefs();
		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("测试设置");
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.btn_test_alarm_interval).setOnClickListener(
				new AlarmResetClickListener(this, (EditText) findViewById2(R.id.test_alarm_interval)));
		findViewById2(R.id.btn_test_push_interval).setOnClickListener(
				new PushIntervalClickListener(this, (EditText) findViewById2(R.id.test_push_interval)));
		findViewById2(R.id.btn_test_stat_interval).setOnClickListener(
				new StatsIntervalClickListener(this, (EditText) findViewById2(R.id.test_stat_interval)));
		findViewById2(R.id.btn_test_kill_process).setOnClickListener(new KillProcessClickListener(this));
		findViewById2(R.id.btn_test_listview).setOnClickListener(new TestListViewClickListener(this));
		findViewById2(R.id.btn_test_info).setOnClickListener(this);
		findViewById2(R.id.btn_test_download).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back, info and download buttons use this page as their listener; any other id
		// matches no case and does nothing. Each post passes 3 as its extra argument.
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.postWithArg(EventType.POP_PAGE, null, 3);
			break;
		case R.id.btn_test_info:
			eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_TEST_LISTVIEW_INFO, null), 3);
			break;
		case R.id.btn_test_download:
			eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_TEST_DOWNLOAD_PAGE, null), 3);
			break;
		}
	}
}
