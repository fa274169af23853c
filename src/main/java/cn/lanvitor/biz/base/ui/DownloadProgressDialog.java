/*
 * Shows a full-window dialog holding a progress bar and a text line, both driven by callers
 * through the setters; the bar starts at 0 out of 100.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanvitor.R;

public class DownloadProgressDialog extends Dialog {
	private ProgressBar progressBar;
	private TextView progressText;

	public DownloadProgressDialog(Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(-1728053248));
		setContentView(R.layout.progress_bar_message_box);
		progressBar = ((ProgressBar) findViewById(R.id.downloadBar));
		progressText = ((TextView) findViewById(R.id.tvProgress));
		progressBar.setMax(100);
		progressBar.setProgress(0);
	}

	/**
	 * Expects a value in 0..100, the maximum set in the constructor; ProgressBar clamps values
	 * outside that range.
	 */
	public void setProgressValue(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}

	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
