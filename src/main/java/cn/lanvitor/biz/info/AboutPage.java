/*
 * About page inflated from about_layout. It sets the header title and sends clicks on the back
 * button and the two link buttons to onClick. Debug builds also show the default API host. Back,
 * from either the header button or the back key, posts SLIDING_MENU_REBOUND. The link buttons open
 * a URL with ACTION_VIEW; if no app can handle it, the exception is logged and the page stays as
 * it is.
 */
package cn.lanvitor.biz.info;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.dns.ApiHost;

public class AboutPage extends BaseInflatedView implements View.OnClickListener {

	public AboutPage(Context context) {
		super(context, R.layout.about_layout);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.btnNineGameWeibo:
			Intent wbIntent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
			wbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			wbIntent.setData(Uri.parse("http://m.weibo.cn/u/1000000001"));
			try {
				context.startActivity(wbIntent);
			} catch (ActivityNotFoundException e) {
				Logger.logException(e);
			}
			break;
		case R.id.btnNineGameWebsite:
			Intent webintent = new Intent(Intent.ACTION_VIEW);
			webintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webintent.setData(Uri.parse("http://game-portal.example"));
			try {
				context.startActivity(webintent);
			} catch (ActivityNotFoundException e) {
				Logger.logException(e);
			}
			break;
		default:
			break;
		}
	}

	private void initViews() {
		RelativeLayout headerBar = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
		headerBar.findViewById(R.id.btnHeaderBarBack).setOnClickListener(this);
		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("关于");
		TextView versionView = (TextView) findViewById2(R.id.tvVersion);
		findViewById2(R.id.btnNineGameWebsite).setOnClickListener(this);
		findViewById2(R.id.btnNineGameWeibo).setOnClickListener(this);

		// Only debug builds fill tvHost, so release builds leave it as the layout defines it.
		if (Logger.isDebug()) {
			TextView tvHost = (TextView) findViewById2(R.id.tvHost);
			String host = ApiHost.getInstance().getDefaultHost();
			tvHost.setText(host);
		}
	}

	@Override
	public boolean handleBackPressed() {
		eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
		return false;
	}

}
