/*
 * Shows a modal dialog with a title, an HTML-formatted message, an optional second message, one or
 * two buttons and an optional checkbox row. FollowSuccessClickListener sends both button clicks
 * back here. Each click reports to the FollowSuccessCallback with the checkbox state and then
 * dismisses the dialog. Callers fill in the texts through setters and then call showWithOptions,
 * which decides whether the second button and the checkbox row appear before showing.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.module.debug.Logger;

public class FollowSuccessDialog extends Dialog {

	private FollowSuccessCallback listener = null;
	private CheckBox checkBox;
	private TextView titleView;
	Button firstButton;
	Button secondButton;
	private TextView messageView;
	private TextView secondMessageView;
	private View rightSpacer;
	private View leftSpacer;
	private LinearLayout checkBoxWrapper;

	public FollowSuccessDialog(Context context) {
		this(context, null, null, null);
	}

	/**
	 * Null texts keep the layout's own text; the public constructor passes null for all of them.
	 */
	private FollowSuccessDialog(Context context, String title,
			String buttonOneText, String buttomTwoText) {
		super(context, android.R.style.Theme_NoTitleBar);

		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.follow_success_message_box);

		checkBox = (CheckBox) findViewById(R.id.checkbox);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightSpacer = findViewById(R.id.rightSpacer);
		leftSpacer = findViewById(R.id.leftSpacer);

		if (title != null) {
			titleView.setText(title);
		}

		View.OnClickListener clickListener = new FollowSuccessClickListener(this);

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
		secondMessageView = (TextView) findViewById(R.id.tvMsg2);
		checkBoxWrapper = (LinearLayout) findViewById(R.id.checkboxwrapper);
	}

	private FollowSuccessCallback getListener() {
		return listener;
	}

	public void setListener(FollowSuccessCallback listener) {
		this.listener = listener;
	}

	/**
	 * The callback runs before dismissal and gets true only when the checkbox is visible and
	 * checked; without a callback the dialog just dismisses.
	 */
	final void onFirstButtonClicked() {
		FollowSuccessCallback listener = getListener();
		if (listener != null) {
			listener.onFirstConfirmed(isCheckBoxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	final void onSecondButtonClicked() {
		FollowSuccessCallback listener = getListener();
		if (listener != null) {
			listener.onSecondConfirmed(isCheckBoxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	public void setFirstButtonText(String text) {
		firstButton.setText(text);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * The message is parsed as HTML, so tags in it become styled spans rather than literal text.
	 */
	public void setMessageHtml(String message) {
		messageView.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Also makes the second message visible; nothing in this class hides it again.
	 */
	public void setSecondMessage(String message) {
		secondMessageView.setVisibility(View.VISIBLE);
		secondMessageView.setText(message);
	}

	public boolean isCheckBoxVisible() {
		return checkBox.getVisibility() == View.VISIBLE;
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Does nothing and returns false when already showing, so visibilities are never changed on a
	 * visible dialog. Otherwise it returns true even when show throws, because that exception is
	 * only logged.
	 */
	public boolean showWithOptions(boolean secondButtonIsVisible,
			boolean checkBoxWrapperIsVisible) {
		if (isShowing() == false) {
			if (secondButtonIsVisible) {
				secondButton.setVisibility(View.VISIBLE);
			} else {
				secondButton.setVisibility(View.GONE);
			}

			// The spacers take the opposite visibility of the second button: with
			// secondButtonIsVisible false, the second button is GONE and both spacers are VISIBLE.
			int spacerVisibility;
			if (secondButtonIsVisible) {
				spacerVisibility = View.GONE;
			} else {
				spacerVisibility = View.VISIBLE;
			}
			rightSpacer.setVisibility(spacerVisibility);
			leftSpacer.setVisibility(spacerVisibility);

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
