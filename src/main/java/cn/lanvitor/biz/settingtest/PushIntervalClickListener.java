/*
 * Saves a whole number typed into a text field as the notifications interval, then sends an
 * explicit broadcast to NotificationsReceiver with the reset-interval action and shows a success
 * toast.
 */
package cn.lanvitor.biz.settingtest;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.lanvitor.system.receiver.NotificationsReceiver;

class PushIntervalClickListener implements View.OnClickListener {
	
	final EditText  input;
	final TestSettingsPage page;
	
	PushIntervalClickListener(TestSettingsPage testsettingspage,EditText id){
		page=testsettingspage;
		input=id;
	}

	public void onClick(View v) {
		
		// Empty or non-integer text returns before anything is stored or broadcast.
		if(input.getText().toString()==null||"".equals(input.getText().toString())){
			return;
		}
		
		Integer intput;
		try {
			intput= Integer.parseInt(input.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		Long  long1=(long) intput;

		// Stored as a long under "setting_notifications_time"; commit() finishes the write before
		// the broadcast below is sent.
		page.prefs.edit().putLong("setting_notifications_time", long1).commit();
		
		Intent
		intent = new Intent(page.context2, NotificationsReceiver.class);
		intent.setAction("cn.lanvitor.notifications.reset.interval");
		page.context2.sendBroadcast(intent);
		
		page.app.showAnimationsToast("消息推送拉取发送时间间隔保存成功", null, 0, 0);
		
	}
	
}
