/*
 * Reads a whole number from a text field on click, reschedules the repeating alarm with it through
 * AlarmScheduler, then shows a success toast through the owning TestSettingsPage's app.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;
import android.widget.EditText;

import cn.lanvitor.module.alarm.AlarmScheduler;

class AlarmResetClickListener implements View.OnClickListener  {
	final EditText  input;
	final TestSettingsPage page;
	
	AlarmResetClickListener(TestSettingsPage page,EditText id){
		this.page=page;
		this.input=id;
	}

	public void onClick(View v) {
		
		if(input.getText().toString()==null||"".equals(input.getText().toString())){
			return;
		}
		
		Integer intput;
		// Empty text, or text Integer.parseInt rejects (such as "5a" or a value beyond int range),
		// ends the click silently with nothing scheduled.
		try{
			intput=Integer.parseInt(input.getText().toString());
		}catch(NumberFormatException e){
			return;
		}
		Long  long1=(long) intput;
		AlarmScheduler.getInstance().scheduleRepeating(long1);
		page.app.showAnimationsToast("重新设置闹钟成功", null, 0, 0);
		
	}

}
