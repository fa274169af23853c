/*
 * Callback that receives new and old horizontal and vertical scroll offsets.
 */
package cn.lanvitor.biz.main.common;

/**
 * 界面滚动时候的通知
 * 
 */
public interface ScrollListener {
	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
