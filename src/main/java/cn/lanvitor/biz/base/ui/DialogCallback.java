/*
 * The two outcomes a dialog reports to its owner: confirm and cancel.
 */
package cn.lanvitor.biz.base.ui;

public interface DialogCallback {
	
	public void onConfirm();
	
	public void onCancel();

}
