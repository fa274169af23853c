/*
 * Full-screen dialog over a translucent background that lists ten reason check boxes and two
 * buttons, both using one click listener supplied by the caller. The caller reads getSelectedText
 * to collect the checked reasons and calls reset to clear the boxes and close the dialog. An
 * arbitrary tag can be attached for the caller to identify what is being reported.
 */
package cn.lanvitor.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanvitor.R;

public class ReportDialog extends Dialog {
	
	private TextView title;
	
	private CheckBox reasonCheckBox01;
	
	private CheckBox reasonCheckBox02;
	
	private CheckBox reasonCheckBox03;

	private CheckBox reasonCheckBox04;
	
	private CheckBox reasonCheckBox05;

	private CheckBox reasonCheckBox06;
	
	private CheckBox reasonCheckBox07;
	
	private CheckBox reasonCheckBox08;
	
	private CheckBox reasonCheckBox09;
	
	private CheckBox reasonCheckBox10;
	
	private Button reportButton1;
	private Button reportButton2;

	public ReportDialog(Activity activity, View.OnClickListener listener) {
		super(activity, android.R.style.Theme_NoTitleBar);
		// The window background replaces the theme's, dimming what lies behind the dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.report_message_box);
        // Runs after setContentView, since every lookup needs the inflated layout.
        bindViews(listener);
	}
	
	private void bindViews(View.OnClickListener listener) {
		title = (TextView)findViewById(R.id.tvTitle);
		reasonCheckBox01 = (CheckBox)findViewById(R.id.checkbox01);
		reasonCheckBox02 = (CheckBox)findViewById(R.id.checkbox02);
		reasonCheckBox03 = (CheckBox)findViewById(R.id.checkbox03);
		reasonCheckBox04 = (CheckBox)findViewById(R.id.checkbox04);
		reasonCheckBox05 = (CheckBox)findViewById(R.id.checkbox05);
		reasonCheckBox06 = (CheckBox)findViewById(R.id.checkbox06);
		reasonCheckBox07 = (CheckBox)findViewById(R.id.checkbox07);
		reasonCheckBox08 = (CheckBox)findViewById(R.id.checkbox08);
		reasonCheckBox09 = (CheckBox)findViewById(R.id.checkbox09);
		reasonCheckBox10 = (CheckBox)findViewById(R.id.checkbox10);
        
        reportButton1 = (Button)findViewById(R.id.reportButton01);
        // Both buttons share the one listener, which has to tell them apart by view or id.
        reportButton1.setOnClickListener(listener);
        reportButton2 = (Button)findViewById(R.id.reportButton02);
        reportButton2.setOnClickListener(listener);
	}
	
	/**
	 * The tag is kept on the title view rather than in a field, so getTag returns whatever was
	 * last stored there.
	 */
	public void setTag(Object tag) {
		title.setTag(tag);
	}
	
	public Object getTag() {
		return title.getTag();
	}
	
	/**
	 * Joins the label of each checked box in box order, each followed by a semicolon. For example,
	 * boxes 2 and 5 checked give "label2;label5;", and no checked box gives an empty string.
	 */
	public String getSelectedText() {
		StringBuilder str = new StringBuilder();
		if(reasonCheckBox01.isChecked()) {
			str.append(reasonCheckBox01.getText()).append(";");
		}
		if(reasonCheckBox02.isChecked()) {
			str.append(reasonCheckBox02.getText()).append(";");
		}
		if(reasonCheckBox03.isChecked()) {
			str.append(reasonCheckBox03.getText()).append(";");
		}
		if(reasonCheckBox04.isChecked()) {
			str.append(reasonCheckBox04.getText()).append(";");
		}
		if(reasonCheckBox05.isChecked()) {
			str.append(reasonCheckBox05.getText()).append(";");
		}
		if(reasonCheckBox06.isChecked()) {
			str.append(reasonCheckBox06.getText()).append(";");
		}
		if(reasonCheckBox07.isChecked()) {
			str.append(reasonCheckBox07.getText()).append(";");
		}
		if(reasonCheckBox08.isChecked()) {
			str.append(reasonCheckBox08.getText()).append(";");
		}
		if(reasonCheckBox09.isChecked()) {
			str.append(reasonCheckBox09.getText()).append(";");
		}
		if(reasonCheckBox10.isChecked()) {
			str.append(reasonCheckBox10.getText()).append(";");
		}
		return str.toString();
	}

	/**
	 * While the dialog is showing, clears every box, dismisses and returns true. When it is
	 * hidden, nothing is cleared and false is returned, so the checks remain until a later reset
	 * made while it is showing.
	 */
	public boolean reset() {
		if(isShowing()) {
			reasonCheckBox01.setChecked(false);
			reasonCheckBox02.setChecked(false);
			reasonCheckBox03.setChecked(false);
			reasonCheckBox04.setChecked(false);
			reasonCheckBox05.setChecked(false);
			reasonCheckBox06.setChecked(false);
			reasonCheckBox07.setChecked(false);
			reasonCheckBox08.setChecked(false);
			reasonCheckBox09.setChecked(false);
			reasonCheckBox10.setChecked(false);
			dismiss();
			return true;
		}
		return false;
	}
}
