/*
 * Shows a modal dialog with a title, a message, two action buttons, a close button and an optional
 * checkbox, all built from one layout. A single CloseableMessageBoxClickListener routes the three
 * buttons back to this dialog. The two action buttons report to a MessageBoxCallback and then
 * dismiss the dialog, while the close button cancels it without calling the callback. Texts and
 * the checkbox row are set through setters after construction.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;

public class CloseableMessageBoxDialog extends Dialog {

	private MessageBoxCallback listener = null;
	private CheckBox checkBox;
	private TextView titleView;
	Button firstButton;
	Button secondButton;
	Button closeButton;
	private TextView messageView;
	private LinearLayout checkBoxWrapper;

	public CloseableMessageBoxDialog(Context context) {
		this(context, null, null, null);
	}

	/**
	 * Null texts leave whatever the layout defines in place; the public constructor passes null
	 * for all three.
	 */
	private CloseableMessageBoxDialog(Context context, String title,
			String buttonOneText, String buttomTwoText) {
		super(context, android.R.style.Theme_NoTitleBar);

		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.message_box2);

		checkBox = (CheckBox) findViewById(R.id.checkbox);
		titleView = (TextView) findViewById(R.id.tvTitle);
		if (title != null) {
			titleView.setText(title);
		}

		View.OnClickListener clickListener = new CloseableMessageBoxClickListener(
				this);

		firstButton = (Button) findViewById(R.id.messageBoxBtn1);
		firstButton.setOnClickListener(clickListener);
		// Each action button's tag holds this dialog; the close button gets no tag.
		firstButton.setTag(this);
		if (buttonOneText != null) {
			firstButton.setText(buttonOneText);
		}

		secondButton = (Button) findViewById(R.id.messageBoxBtn2);
		secondButton.setOnClickListener(clickListener);
		secondButton.setTag(this);
		if (buttomTwoText != null) {
			secondButton.setText(buttomTwoText);
		}

		messageView = (TextView) findViewById(R.id.tvMsg);
		checkBoxWrapper = (LinearLayout) findViewById(R.id.checkboxwrapper);

		closeButton = (Button) findViewById(R.id.ivIconClose);
		closeButton.setOnClickListener(clickListener);
	}

	public void setListener(MessageBoxCallback listener) {
		this.listener = listener;
	}

	private MessageBoxCallback getListener() {
		return listener;
	}

	/**
	 * Calls the callback before dismissing and passes true only when the checkbox is both visible
	 * and checked; with no callback set, the dialog still dismisses.
	 */
	final void onFirstButtonClicked() {
		MessageBoxCallback listener = getListener();
		if (listener != null) {
			listener.onFirstConfirmed(isCheckBoxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	final void onSecondButtonClicked() {
		MessageBoxCallback listener = getListener();
		if (listener != null) {
			listener.onSecondConfirmed(isCheckBoxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	/**
	 * Goes through Dialog.cancel, so no MessageBoxCallback method is called for this button.
	 */
	final void onCloseClicked() {
		cancel();
	}

	public void setFirstButtonText(String text) {
		firstButton.setText(text);
	}

	public void setSecondButtonText(String text) {
		secondButton.setText(text);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessageText(String message) {
		messageView.setText(message);
	}

	public void setCheckBoxWrapperVisible(boolean value) {
		checkBoxWrapper.setVisibility((value) ? View.VISIBLE : View.GONE);
	}

	public boolean isCheckBoxVisible() {
		return checkBox.getVisibility() == View.VISIBLE;
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	/**
	 * Returns true only if the dialog was showing and is now dismissed; on a hidden dialog it does
	 * nothing and returns false.
	 */
	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
