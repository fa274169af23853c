/*
 * Button handler for the "latest version" message box: the first button does nothing, and the
 * second stores the current time as both the last-rejected-upgrade and last-version-check
 * timestamps.
 */
package cn.lanvitor.biz.base.ui;

import android.content.SharedPreferences;

import cn.lanvitor.app.NineGameClientApplication;

class UpgradeNoticeCallback implements MessageBoxCallback {
  final UpgradeChecker owner;

  UpgradeNoticeCallback(UpgradeChecker owner) {
    this.owner = owner;
  }

  @Override
  public void onFirstConfirmed(boolean userCheck) {
  }

  @Override
  public void onSecondConfirmed(boolean userCheck) {
    // Both values are written through one editor, with a separate commit after each put.
    SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
    editor.putLong("pref_last_reject_upgrade_timestamp",
        System.currentTimeMillis()).commit();
    editor.putLong("pref_last_check_version_timestamp",
        System.currentTimeMillis()).commit();
  }
}
