/*
 * On a long press of the info tip, shows a toast with the installed version name once clickCounter
 * is at least 7; it returns false, so the long press is not reported as consumed.
 */
package cn.lanvitor.biz.account.pages;

import android.view.View;

import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;

class EasterEggLongClickListener implements View.OnLongClickListener {

    final AccountManagerPage outerPage;

    EasterEggLongClickListener(AccountManagerPage page) {
        this.outerPage = page;
    }

    @Override
    public boolean onLongClick(View view) {
        if (outerPage.clickCounter >= 7) {
            SystemUtils.showToast("恭喜你摸到彩蛋了[ VER:" + InstalledAppsCollector.getVersionName(AccountGlobals.context) + " ]");
        }
        return false;
    }
}
