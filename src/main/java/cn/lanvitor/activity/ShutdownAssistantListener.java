/*
 * Callback for turning the assistant off. The second button logs a stat, sets pref_show_assistant
 * to false and hides the menu. The first button does nothing.
 */
package cn.lanvitor.activity;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.stat.StatisticsManager;

/**
 * 关闭开关监听
 */
class ShutdownAssistantListener implements MessageBoxCallback {
	
	final AssistantActivity activity;

	ShutdownAssistantListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFirstConfirmed(boolean alwaysChoose) {
	}

	@Override
	public void onSecondConfirmed(boolean alwaysChoose) {
		// 统计
		StringBuilder sb = new StringBuilder();
		// For example, a userKey of com.example.game gives btn_shutdownsa`glzs`com.example.game`.
		sb.append("btn_shutdownsa");
		sb.append("`").append("glzs");
		sb.append("`").append(this.activity.userKey);
		sb.append("`");
		StatisticsManager.getInstance().addStat(sb.toString());
		
		// 配置
		NineGameClientApplication.getInstance().getPrefs().edit().putBoolean("pref_show_assistant", false).commit();
		// 销毁
		this.activity.hideMenu();
	}
}
