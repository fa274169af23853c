/*
 * Shows a modal message box with a title, a message, one or two buttons and an optional checkbox
 * row. MessageBoxClickListener sends both button clicks back here. Each click reports to the
 * MessageBoxCallback with the checkbox state and then dismisses the dialog. Callers set texts,
 * colored or HTML messages and tags through setters, then call showWithOptions to choose which
 * parts appear and show the dialog. The title, message and checkbox views also carry caller
 * objects as tags.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.module.debug.Logger;

public class MessageBoxDialog extends Dialog {

	private MessageBoxCallback listener = null;
	private CheckBox checkBox;
	private TextView titleView;
	Button firstButton;
	Button secondButton;
	private TextView messageView;
	private TextView extraMessageView;
	private View rightSpacer;
	private View leftSpacer;
	private LinearLayout checkBoxWrapper;

	public MessageBoxDialog(Context context) {
		this(context, null, null, null);
	}

	/**
	 * Null texts keep the layout's default text; the public constructor passes null for every one.
	 */
	private MessageBoxDialog(Context context, String title, String buttonOneText,
			String buttomTwoText) {
		super(context, android.R.style.Theme_NoTitleBar);

		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.message_box);

		checkBox = (CheckBox) findViewById(R.id.checkbox);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightSpacer = findViewById(R.id.rightSpacer);
		leftSpacer = findViewById(R.id.leftSpacer);
		if (title != null) {
			titleView.setText(title);
		}

		View.OnClickListener clickListener = new MessageBoxClickListener(this);

		firstButton = (Button) findViewById(R.id.messageBoxBtn1);
		firstButton.setOnClickListener(clickListener);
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
		extraMessageView = (TextView) findViewById(R.id.tvMsg2);

		checkBoxWrapper = (LinearLayout) findViewById(R.id.checkboxwrapper);
	}

	public void setListener(MessageBoxCallback listener) {
		this.listener = listener;
	}

	private MessageBoxCallback getListener() {
		return listener;
	}

	/**
	 * Runs the callback first, passing true only when the checkbox is visible and checked, then
	 * dismisses; a missing callback just skips the call.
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

	public void setFirstButtonText(String text) {
		firstButton.setText(text);
	}

	public void setSecondButtonText(String text) {
		secondButton.setText(text);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessageHtml(String message) {
		messageView.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Colors the text from spanStar to the end of the message, so spanStar must lie within
	 * 0..length. For the message "Total: 5 items" and spanStar 7, the span covers "5 items".
	 */
	public void setMessageColorSpan(String message, int spanStar, int color) {
		SpannableStringBuilder sBuilder = new SpannableStringBuilder(message);
		sBuilder.setSpan(new ForegroundColorSpan(color), spanStar,
				sBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageView.setText(sBuilder);
	}

	/**
	 * Tags store any caller object on the view and hand it back unchanged through the matching
	 * getter.
	 */
	public void setMessageTag(Object object) {
		messageView.setTag(object);
	}

	public Object getMessageTag() {
		return messageView.getTag();
	}

	public void setTitleTag(Object object) {
		titleView.setTag(object);
	}

	public Object getTitleTag() {
		return titleView.getTag();
	}

	public void setCheckBoxText(String text) {
		checkBox.setText(text);
	}

	public void setChecked(boolean value) {
		checkBox.setChecked(value);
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

	public void setCheckBoxTag(Object tag) {
		checkBox.setTag(tag);
	}

	/**
	 * Returns true only when a showing dialog was dismissed, and false when it was already hidden.
	 */
	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Returns false without touching any view if already showing. Otherwise it sets visibilities
	 * and returns true even if show throws, since that exception is only logged.
	 */
	public boolean showWithOptions(boolean secondButtonIsVisible,
			boolean checkBoxWrapperIsVisible) {
		if (isShowing() == false) {
			if (secondButtonIsVisible) {
				secondButton.setVisibility(View.VISIBLE);
			} else {
				secondButton.setVisibility(View.GONE);
			}

			// Spacers are shown exactly when the second button is hidden: secondButtonIsVisible
			// true gives a VISIBLE button and GONE spacers.
			int viewVisible;
			if (secondButtonIsVisible) {
				viewVisible = View.GONE;
			} else {
				viewVisible = View.VISIBLE;
			}
			rightSpacer.setVisibility(viewVisible);
			leftSpacer.setVisibility(viewVisible);

			if (checkBoxWrapperIsVisible) {
				checkBoxWrapper.setVisibility(View.VISIBLE);
			} else {
				checkBoxWrapper.setVisibility(View.GONE);
			}
			try {
				show();
			} catch (Exception e) {
				Logger.logException(e);
			}
			return true;
		}
		return false;
	}
}
