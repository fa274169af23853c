/*
 * Loading dialog with one message line over a translucent background. show2 and dismiss2 act only
 * when the showing state needs to change and report whether they did.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import cn.lanvitor.R;

/**
 * 加载动画的dialog
 *
 */
public class SpinningDialog extends Dialog {
	
	private TextView messageView;
	
	/**
	 * Sets no content view and leaves messageView null; setMessage needs one of the Activity
	 * constructors.
	 */
	public SpinningDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 加载动画的dialog的构造函数
	 */
	public SpinningDialog(Activity activity, String message) {
		super(activity, android.R.style.Theme_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.spinning_dialog);
        messageView = (TextView)findViewById(R.id.tvMsg);
        messageView.setText(message);
	}
	
	public SpinningDialog(Activity activity) {
		// A null message leaves the text view empty.
		this(activity, null);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	/**
	 * 显示加载过程的对话框
	 */
	public boolean show2() {
		// 如果尚未启动Dialog,显示Dialog
		if(!isShowing()) {
			show();
			return true;
		}
		return false;
	}
	
	/**
	 * 隐藏加载过程的对话框
	 */
	public boolean dismiss2() {
		// 如果Dialog已经启动,隐藏Dialog
		if(isShowing()) {
			// Exceptions from dismiss are ignored, and true is still returned because the dialog
			// was showing.
			try {
				dismiss();
			} catch(Exception e) {
			}
			return true;
		}
		return false;
	}
}
