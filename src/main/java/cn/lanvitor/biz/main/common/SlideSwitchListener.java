/*
 * Callback SlideView fires after each page switch with the new page index; BasePanelView uses it
 * to move the enabled ad stat.
 */
package cn.lanvitor.biz.main.common;

/**
 * SlideView切换的Listener
 * 
 */
public interface SlideSwitchListener {

	public void onSwitched(SlideView container, int position);
	
}
