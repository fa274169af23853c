/*
 * Wraps a click listener so that every click first runs the wrapped listener, when one is set, and
 * then cancels the ToastWindow, which must therefore be non-null.
 */
package cn.lanvitor.biz.util;

import android.view.View;

import cn.lanvitor.biz.base.ui.ToastWindow;

final class ClickListenerWrapper implements View.OnClickListener
{
	final View.OnClickListener listener;
	final ToastWindow callback;
	
	ClickListenerWrapper(View.OnClickListener listener, ToastWindow callback){
		this.listener = listener;
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {
		if(this.listener != null){ this.listener.onClick(v); }
		this.callback.cancel();
	}
}
