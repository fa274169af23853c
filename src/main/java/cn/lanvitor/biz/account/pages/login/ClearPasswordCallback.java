/*
 * Empties the login page's password field when a context-menu action starts and again when it
 * succeeds; a failure changes nothing.
 */
package cn.lanvitor.biz.account.pages.login;

import cn.lanvitor.biz.account.common.StagedCallback;

/**
 * 点击了编辑框的右键菜单,隐藏密码输入框里的隐藏字符串
 * 
 */
class ClearPasswordCallback implements StagedCallback {
	final UcidLoginPage page;

	ClearPasswordCallback(UcidLoginPage page) {
		this.page = page;
	}

	@Override
	public void onSuccess() {
		page.passwordEdit.setText("");
	}

	@Override
	public void onStart() {
		page.passwordEdit.setText("");
	}

	@Override
	public void onFailure() {
	}
}
