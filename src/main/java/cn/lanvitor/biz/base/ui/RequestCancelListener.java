/*
 * Cancelling the "latest version" dialog aborts the checker's stored HttpGet when there is one;
 * with none stored it does nothing.
 */
package cn.lanvitor.biz.base.ui;

import android.content.DialogInterface;

class RequestCancelListener implements DialogInterface.OnCancelListener {
  final UpgradeChecker owner;

  RequestCancelListener(UpgradeChecker owner) {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (owner.httpRequest != null) {
      owner.httpRequest.abort();
    }
  }
}
