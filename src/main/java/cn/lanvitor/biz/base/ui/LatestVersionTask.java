/*
 * Runs after the delayed no-update result: closes the spinner and shows the "already the latest
 * version" dialog.
 */
package cn.lanvitor.biz.base.ui;

class LatestVersionTask implements Runnable {
  final UpgradeChecker owner;

  LatestVersionTask(UpgradeChecker owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.progressDialog.dismiss2();
    owner.showLatestVersionDialog();
  }
}
