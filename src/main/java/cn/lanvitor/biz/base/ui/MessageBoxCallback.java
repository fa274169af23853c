/*
 * Receives which message box button was pressed, with the checkbox state.
 */
package cn.lanvitor.biz.base.ui;

public interface MessageBoxCallback {

	void onFirstConfirmed(boolean checked);

	void onSecondConfirmed(boolean checked);
}
