/*
 * Handles the confirm button of the PkgsPage delete dialog. Only dialogs tagged with the delete
 * message flag act, passing the title tag to deleteItemsAt as a row position.
 */
package cn.lanvitor.biz.download3;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class DeleteAskCallback implements MessageBoxCallback {

	final PkgsPage apkPage;

	DeleteAskCallback(PkgsPage pkgsPage) {
		this.apkPage = pkgsPage;
	}

	@Override
	public void onSecondConfirmed(boolean ok) {
		if ("ask_delete_pkgs_msg_box_flag".equals(apkPage.confirmDialog
				.getMessageTag())) {
			// An empty or missing title tag passes null instead. A non-numeric tag would make
			// parseInt throw.
			if (apkPage.confirmDialog.getTitleTag() != null
					&& !"".equals(apkPage.confirmDialog.getTitleTag()
							.toString())) {
				apkPage.deleteItemsAt(
						Integer.parseInt(apkPage.confirmDialog.getTitleTag()
								.toString()));
			} else {
				apkPage.deleteItemsAt(null);
			}
		}
	}

	@Override
	public void onFirstConfirmed(boolean result) {
	}

}
