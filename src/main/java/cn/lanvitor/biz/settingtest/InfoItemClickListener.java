/*
 * SettingsInfoPage attaches one of these to every info row; onClick has an empty body, so row
 * clicks have no effect.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;

class InfoItemClickListener implements View.OnClickListener {
	final SettingsInfoPage page;
	InfoItemClickListener(SettingsInfoPage settingsinfopage){
		page=settingsinfopage;
	}

	public void onClick(View v) {
	}
	
}
