/*
 * Writes the given account name into the login page's account field, packaged as a Runnable so it
 * can be handed to a task runner.
 */
package cn.lanvitor.biz.account.pages.login;

/**
 * 刷新填入通行证账号的操作
 */
class UpdateNameTask implements Runnable {
    final UcidLoginPage page;
    final String text;

    UpdateNameTask(UcidLoginPage loginPage, String str) {
        this.page = loginPage;
        this.text = str;
    }

    @Override
    public void run() {
        this.page.accountEdit.setText(this.text);
    }
}
