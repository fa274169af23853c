/*
 * Callback that SlideView fires when its switcher is clicked, without saying which page.
 */
package cn.lanvitor.biz.main.common;

/**
 * SlideView的图片点击Listener
 * 
 */
public interface ImageClickListener {
	public void onImageClick();

}
