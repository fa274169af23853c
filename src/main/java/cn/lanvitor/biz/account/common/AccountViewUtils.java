/*
 * Static helpers for the account pages that may be called from any thread; showing and dismissing
 * dialogs is routed to the main thread through one shared main-looper Handler, which also carries
 * the delayed keyboard toggle.
 */
package cn.lanvitor.biz.account.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.SpinningDialog;

/**
 * View helpers shared by the account pages: loading dialogs, soft keyboard, password rule.
 */
public class AccountViewUtils {
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
	 * first loaded the class.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static SpinningDialog createLoadingDialog(Context context, String message) {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		SpinningDialog dialog = new SpinningDialog((Activity) context, message);
		// Not cancelable, so a back press does not close it; only dismissDialog does.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void showDialog(final SpinningDialog dialog) {
		if (dialog == null) {
			return;
		}
		// Off the main thread the show is posted and happens later; on the main thread it happens
		// before this call returns.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				dialog.show2();
			}
		});
	}

	/**
	 * Same as showDialog: shows the loading dialog; a later dismissDialog closes it.
	 */
	public static void showLoadingDialog(SpinningDialog dialog) {
		showDialog(dialog);
	}

	public static void dismissDialog(final SpinningDialog dialog) {
		if (dialog == null) {
			return;
		}
		runOnUi(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss2();
			}
		});
	}

	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}
		// Focus comes first, so the soft keyboard attaches to this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Toggles the soft keyboard a moment later, once the page's views are laid out.
	 */
	public static void scheduleKeyboardToggle() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uses the application context rather than a page's, so the toggle still finds the
				// input service after the page is gone.
				InputMethodManager imm = (InputMethodManager) NineGameClientApplication.getInstance()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 300);
	}

	public static void refocusEditText(EditText editText) {
		if (editText == null) {
			return;
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Puts the cursor after the last character, e.g. at index 5 for a five-character text.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Passwords are 6 to 20 characters.
	 */
	public static boolean isValidPassword(String password) {
		// Example: 5 characters fail, 6 and 20 pass, 21 fail; null fails.
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	public static void startRotation(ImageView view) {
		if (view == null) {
			return;
		}
		// Pivots at half width and half height so the image spins about its own centre.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn every 800 ms, repeated until stopRotation clears it; the linear
		// interpolator keeps the speed even.
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotate);
	}

	public static void stopRotation(ImageView view) {
		if (view != null) {
			view.clearAnimation();
		}
	}

	private static void runOnUi(Runnable r) {
		// Compares loopers to decide whether the work can run in place or must be posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
