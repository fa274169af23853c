/*
 * Delayed step run when a newer version was found. It carries the parsed version details and
 * closes the spinner. A manual check then shows the upgrade dialog; an automatic check starts
 * UpgradeService with appUrl directly, with no prompt.
 */
package cn.lanvitor.biz.base.ui;

class UpgradeDialogTask implements Runnable {
  final UpgradeChecker owner;
  final String description;
  final String appUrl;
  final String versionName;
  final long size;
  final String uploadTime;

  UpgradeDialogTask(UpgradeChecker owner, String description,
      String appUrl, String versionName, long size, String uploadTime) {
    this.owner = owner;
    this.description = description;
    this.appUrl = appUrl;
    this.versionName = versionName;
    this.size = size;
    this.uploadTime = uploadTime;
  }

  @Override
  public void run() {
    owner.progressDialog.dismiss2();
    if (owner.manualCheck) {
      owner.showUpgradeDialog(description, appUrl, versionName, size, uploadTime);
    } else {
      owner.startUpgradeService(appUrl);
    }
  }
}
