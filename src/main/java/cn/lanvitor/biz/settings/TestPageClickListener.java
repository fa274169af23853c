/*
 * OK handler of the test dialog: it posts SWITCH_PAGE to the test page on the app's event bus, and
 * does nothing when no bus is returned.
 */
package cn.lanvitor.biz.settings;

import android.content.DialogInterface;

import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

class TestPageClickListener implements DialogInterface.OnClickListener {

	final SettingsMainPage page;

	TestPageClickListener(SettingsMainPage mainPage) {
		page = mainPage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MessagePump messagePump = page.app.getEventBus();
		if (messagePump != null)
			messagePump.postWithArg(EventType.SWITCH_PAGE,
					new Pair(PageId.PAGE_ID_TEST, null),
					3);
	}
}
