/*
 * On click, ends the app's own process by passing android.os.Process.myPid() to killProcess;
 * onClick never reads the stored page.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;

class KillProcessClickListener implements View.OnClickListener {
	final TestSettingsPage  page;
	KillProcessClickListener(TestSettingsPage testsettingspage){
		page=testsettingspage;
	}

	public void onClick(View v) {
   android.os.Process.killProcess(android.os.Process.myPid());
		
	}

}
