/*
 * On click, posts SWITCH_PAGE to the TestSettingsPage's event bus with a Pair of
 * PAGE_ID_TEST_LISTVIEW and null, plus the value 3.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;

import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

class TestListViewClickListener implements View.OnClickListener {
	final TestSettingsPage  page;
	TestListViewClickListener(TestSettingsPage testsettingspage){
		page=testsettingspage;
	}

	
	public void onClick(View v) {
		page.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair( PageId.PAGE_ID_TEST_LISTVIEW, null), 3);
	}
   
}
