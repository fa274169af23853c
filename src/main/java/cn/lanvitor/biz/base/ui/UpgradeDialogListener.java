/*
 * Results reported by UpgradeMessageDialog when one of its two buttons is pressed.
 */
package cn.lanvitor.biz.base.ui;

public interface UpgradeDialogListener {
	
	public void onButton1Result(boolean result);
	
	public void onButton2Result(boolean result);

}
