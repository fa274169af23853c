/*
 * Parses an integer typed into a text field, stores it under "setting_state_time" in the page's
 * preferences and shows a success toast.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;
import android.widget.EditText;

class  StatsIntervalClickListener implements View.OnClickListener   {
	final TestSettingsPage  page;
	final  EditText  input;
	
	StatsIntervalClickListener(TestSettingsPage testsettingspage,EditText gettextid){
		page=testsettingspage;
		input=gettextid;
	}
	
	public void onClick(View v){
		// The whole body sits inside the try, so text that Integer.parseInt rejects skips both the
		// save and the toast, and no message is shown.
		try {
		if(input.getText().toString()==null||"".equals(input.getText().toString())){
			return;
		}
		
		Integer gettext = Integer.parseInt(input.getText().toString());
		page.prefs.edit().putInt("setting_state_time", gettext).commit();
	
		page.app.showAnimationsToast("统计日志发送时间间隔保存成功", null, 0, 0);
		
		
		} catch (NumberFormatException e) {
			
		}
	}
	
}
