/*
 * On click, posts POP_PAGE with a null argument and the value 3 to the owning TestListPage's event
 * bus.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;

import cn.lanvitor.module.message.EventType;

class BackClickListener implements View.OnClickListener {
	final TestListPage page;
	BackClickListener(TestListPage page){
		this.page=page;
	}

	
	public void onClick(View v) {
		page.eventBus.postWithArg(EventType.POP_PAGE, null, 3);
	}
   
}
