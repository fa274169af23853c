/*
 * Full-screen dialog that shows one message and one button over a translucent background. A button
 * press goes through SingleButtonClickListener to onConfirmClick, which dismisses the dialog
 * unless a DismissInterceptor returns false.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import cn.lanvitor.R;

public class SingleButtonDialog extends Dialog {
	
	private TextView messageView = null;
	
	private Button confirmButton = null;
	
	private DismissInterceptor interceptor = null;

	public SingleButtonDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.single_button_dialog);
        messageView = (TextView)findViewById(R.id.tvMsg);
        confirmButton = (Button)findViewById(R.id.btn);
        confirmButton.setOnClickListener(new SingleButtonClickListener(this));
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	public void setButtonText(String text) {
		confirmButton.setText(text);
	}
	
	/**
	 * With no interceptor, every press closes the dialog; an interceptor returning false keeps it
	 * open, and it is asked again on each press.
	 */
	final void onConfirmClick() {		
		boolean shouldDismiss = true;
		if (interceptor != null) {
			shouldDismiss = interceptor.shouldDismiss(this);
		}
		if (shouldDismiss) {
			dismiss();
		}
	}

	public void setInterceptor(DismissInterceptor interceptor) {
		this.interceptor = interceptor;
	}
}
