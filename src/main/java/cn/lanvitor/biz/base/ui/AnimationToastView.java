/*
 * Inflates the default toast layout and lets callers fill its title, subtitle and image before
 * passing getView to a window such as AnimationToast.setContentView. Each setter looks up its
 * child view by id on every call.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;

public class AnimationToastView {
	
	private View toastView;
	
	private Context context;
	
	public AnimationToastView(Context context) {
		this.context = context;
		toastView = (LinearLayout)(LayoutInflater.from(context).inflate(R.layout.toast_animation, null));
	}
	
	public View getView() {
		return toastView;
	}
	
	public void setTitle(String text) {
		TextView title = (TextView)toastView.findViewById(R.id.title1);
		if(title != null) {
			title.setText(text);
		}
	}
	
	/**
	 * The plain title wins over ssTitle. When both are empty, the subtitle view is hidden and the
	 * first title may wrap onto several lines. If there is no title2 view, nothing happens.
	 */
	public void setSubtitle(String title, SpannableStringBuilder ssTitle) {
		TextView title2 = (TextView)toastView.findViewById(R.id.title2);
		if(title2 != null) {
			if(!TextUtils.isEmpty(title)) {
				title2.setText(title);
			} else if(!TextUtils.isEmpty(ssTitle)) {
				title2.setText(ssTitle);
			} else {
				title2.setVisibility(View.GONE);
				TextView title1 = (TextView)toastView.findViewById(R.id.title1);
				if(title1 != null) {
					title1.setSingleLine(false);
				}
			}
		}
	}
	
	/**
	 * Zero hides the image; any other value is loaded as a drawable resource and set as the
	 * image's background.
	 */
	public void setImage(int imageIcon) {
		ImageView image = (ImageView)toastView.findViewById(R.id.image);
		if(imageIcon==0){
			image.setVisibility(View.GONE);
		}else{
			image.setBackgroundDrawable(context.getResources().getDrawable(imageIcon));
		}
	}
}
