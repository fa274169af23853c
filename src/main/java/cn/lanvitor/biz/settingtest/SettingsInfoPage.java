/*
 * Lists device and build values as title/value rows on a test page and posts POP_PAGE when the
 * header back button is pressed. The constructor inflates the layout, finds the row container and
 * wires the back button. It then appends one row each for the uuid, version code, channel ID and
 * template version. Each row is inflated from a shared item layout, added to the container with a
 * 10-pixel bottom margin, and given an InfoItemClickListener.
 */
package cn.lanvitor.biz.settingtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.module.message.EventType;

public class SettingsInfoPage extends BaseInflatedView implements
		View.OnClickListener {
	private SharedPreferences prefs = NineGameClientApplication.getInstance()
			.getPrefs();
	private Resources resources;
	private LinearLayout container;
	
	public SettingsInfoPage(Context context) {
		super(context, R.layout.settings_test_info);
		resources = context.getResources();
		// container must be set before the addInfoItem calls below, since each of them adds its
		// row here.
		container = (LinearLayout) findViewById2(R.id.linearLayoutParent);
		
		initServices();
		
		addInfoItem("uuid: ", NineGameClientApplication.getInstance().getOrCreateUuid());
		addInfoItem("versionCode: ", InstalledAppsCollector.getVersionCode(context2));
		addInfoItem("ch渠道ID: ", AppUtils.getChannel(context2));
		addInfoItem("template_version: ", AppUtils.getTemplateVersion(context2));
	}
	
	private void addInfoItem(String title, String value) {
		// Inflated with a null parent, so the view has no LinearLayout params until it is added to
		// the container.
		View view = LayoutInflater.from(context2).inflate(R.layout.linearlayout_items, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView valueText = (TextView) view.findViewById(R.id.value);
		titleText.setText(title);
		valueText.setText(value);
		container.addView(view);
		// addView gives the child LinearLayout.LayoutParams from the container, so this cast
		// holds; the margin is changed on that same params object after the row is added.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = 10;
		view.setOnClickListener(new InfoItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled; any other id falls through with no action.
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.postWithArg(EventType.POP_PAGE, null, 3);
			break;
		}
	}

	private void initServices() {
	    RelativeLayout top_bar_linearlayout = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
	    View btnHeaderBarBack = top_bar_linearlayout.findViewById(R.id.btnHeaderBarBack);
		btnHeaderBarBack.setOnClickListener(this);
	}
   

}
