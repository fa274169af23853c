/*
 * Callback that BasePanelView fires from onLayout after its ad stat cache changes.
 */
package cn.lanvitor.biz.main.common;

public interface DataChangedListener {
	public void onDataChanged();
}
