/*
 * Account page that shows the terms of service in a WebView loaded from a bundled asset page. Its
 * header carries the terms title, the hide button is removed and the back button is wired to this
 * page's click handler.
 */
package cn.lanvitor.biz.account.pages;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.module.message.EventType;

public class LicencePage extends AccountBasePage implements View.OnClickListener {
	
	private WebView webView;

	public LicencePage(Context context) {
		super(context, R.layout.account_licence_page);
		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("UC服务条款");
		findViewById2(R.id.hideBtn).setVisibility(View.GONE);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		webView = (WebView) findViewById2(R.id.account_licencen_webview);
		webView.loadUrl("file:///android_asset/ucgamesdk/tk.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			// Back posts a sliding-menu rebound event on the event bus rather than closing the
			// page directly.
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			break;
		}
	}
}
