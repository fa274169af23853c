/*
 * Records a return-to-client stat, then opens MainActivity from the assistant screen.
 */
package cn.lanvitor.activity;

import android.content.Intent;
import android.view.View;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;

/**
 * 返回客户端首页
 */
class GoBackToClickListener implements View.OnClickListener {
	
	final AssistantActivity activity;

	GoBackToClickListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// 统计
		boolean isOpenGame = JsonUtils.isToday(NineGameClientApplication.getInstance().getPrefs().getLong("pref_last_open_client", System.currentTimeMillis()));
		// Fields are joined with backticks. For example, btn_gobackninegame`glzs`<userKey>`1,
		// where the last field is 1 when JsonUtils.isToday accepts the stored last-open time, and
		// 0 otherwise.
		StringBuilder sb = new StringBuilder();
		sb.append("btn_gobackninegame");
		sb.append("`").append("glzs");
		sb.append("`").append(this.activity.userKey);
		sb.append("`").append(isOpenGame ? 1 : 0);
		StatisticsManager.getInstance().addStat(sb.toString());
		
		// 返回主客户端
		Intent i = new Intent(this.activity, MainActivity.class);
		Intent src = this.activity.getIntent();
		// The source intent's extras are forwarded only when the activity was not relaunched from
		// recents.
		if((src.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			i.putExtras(src);
		}
		this.activity.startActivity(i);
	}
}
