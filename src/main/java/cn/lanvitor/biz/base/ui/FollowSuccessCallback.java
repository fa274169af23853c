/*
 * Receives which follow-success dialog button was pressed, with the checkbox state.
 */
package cn.lanvitor.biz.base.ui;

public interface FollowSuccessCallback {

	void onFirstConfirmed(boolean checked);

	void onSecondConfirmed(boolean checked);
}
