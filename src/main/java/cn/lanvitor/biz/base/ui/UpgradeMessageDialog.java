/*
 * Upgrade prompt dialog with message, version and size, and release-time lines, plus one or two
 * buttons. Both buttons share an UpgradeDialogClickListener that calls onButton1Click or
 * onButton2Click. Each handler reports false to the UpgradeDialogListener, when one is set, and
 * then closes the dialog. showDialog picks one or two buttons and sets the spacers' visibility to
 * match before showing.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

public class UpgradeMessageDialog extends Dialog {
	
	private UpgradeDialogListener listener = null;

	Button button1;

	Button button2;

	private TextView messageView;

	private TextView messageView2;

	private Object tag;

	private View rightSpacer;

	private View leftSpacer;

	private TextView versionNameView;

	private TextView versionTimeView;

	public UpgradeMessageDialog(Context context) {
		// Public construction always passes null texts, so the layout's button labels stay until
		// setButton1Text or setButton2Text is called.
		this(context, null, null, null);
	}

	private UpgradeMessageDialog(Context context, String message,
			String button1Text, String button2Text) {
		super(context, android.R.style.Theme_NoTitleBar);
		getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(context.getResources().getColor(
								R.color.black_semitransparent)));
		setContentView(R.layout.upgrade_message_box);
		rightSpacer = findViewById(R.id.rightSpacer);
		leftSpacer = findViewById(R.id.leftSpacer);
		versionNameView = (TextView)findViewById(R.id.versionName);
		versionTimeView = (TextView)findViewById(R.id.versionTime);
		UpgradeDialogClickListener listener = new UpgradeDialogClickListener(this);
		button1 = (Button) findViewById(R.id.messageBoxBtn1);
		button1.setOnClickListener(listener);
		button1.setTag(this);
		// A null text keeps the label defined in the layout.
		if(button1Text != null) {
			button1.setText(button1Text);
		}
		button2 = (Button) findViewById(R.id.messageBoxBtn2);
		button2.setOnClickListener(listener);
		button2.setTag(this);
		if(button2Text != null) {
			button2.setText(button2Text);
		}
		messageView = (TextView) findViewById(R.id.tvMsg);
		messageView2 = (TextView) findViewById(R.id.tvMsg2);
	}

	public void setListener(UpgradeDialogListener listener) {
		this.listener = listener;
	}
	
	private UpgradeDialogListener getListener() {
		return this.listener;
	}

	final void onButton1Click() {
		UpgradeDialogListener listener = getListener();
		if(listener != null) {
			listener.onButton2Result(false);
		}
		dismissIfShowing();
	}

	final void onButton2Click() {
		UpgradeDialogListener listener = getListener();
		if(listener != null) {
			listener.onButton1Result(false);
		}
		dismissIfShowing();
	}
	
	public void setButton1Text(String textStr) {
		button1.setText(textStr);
	}

	public void setButton2Text(String textStr) {
		button2.setText(textStr);
	}
	
	public void setVersionInfo(String version, long fileSize) {
		// The size is formatted by JsonUtils.formatSize and written into one line together with
		// the version, as "版本:<version> | 大小:<size>".
		String fileSizeStr = JsonUtils.formatSize(fileSize);
		versionNameView.setText("版本:"+version+" | 大小:"+fileSizeStr);
	}
	
	public void setReleaseTime(String releaseTime) {
		// Null becomes an empty string before reformatting; the input is read with the pattern
		// yyyy-MM-dd HH:mm:ss and shown with yyyy年M月d日, dropping leading zeros from month and day.
		if(releaseTime == null) {
			releaseTime = "";
		}
		releaseTime = ViewUtil.reformatDate(releaseTime, "yyyy-MM-dd HH:mm:ss", "yyyy年M月d日");
		versionTimeView.setText("发布时间:"+releaseTime);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Stored on the message view, separate from the dialog tag kept by setTag.
	 */
	public void setMessageTag(Object tag) {
		messageView.setTag(tag);
	}
	
	/**
	 * Kept in a field rather than on a view, unlike setMessageTag.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	/**
	 * Returns whether a dismiss happened; both button handlers use it to close the dialog.
	 */
	public boolean dismissIfShowing() {
		if(isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
	
	/**
	 * 显示消息框
	 * @param show2 为true表示显示两个按钮，为false表示只显示第一个按钮
	 */
	public boolean showDialog(boolean show2, boolean override) {
		// Does nothing and returns false while already showing. With show2 true, both buttons show
		// and both spacers are hidden; with false, button2 is gone and the spacers become visible.
		// A failure in show is logged, and true is still returned.
		if(!isShowing()) {
			if(show2) {
				button2.setVisibility(View.VISIBLE);
			} else {
				button2.setVisibility(View.GONE);
			}
			int visibility = show2 ? View.GONE : View.VISIBLE;
			rightSpacer.setVisibility(visibility);
			leftSpacer.setVisibility(visibility);
			try {
				show();
			} catch(Exception e) {
				Logger.logException(e);
			}
			return true;
		}
		return false;
	}
}
