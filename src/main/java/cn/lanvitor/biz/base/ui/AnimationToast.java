/*
 * Shows a transient popup near the bottom of an anchor view's window and removes it after a delay.
 * createWithInfo inflates a layout from an AnimationsToastInfo, fills its image and two title
 * views, and wraps it in a PopupWindow through setContentView. show places that window
 * bottomOffset pixels up from the bottom and posts an AnimationToastDismissTask that later calls
 * dismiss. The static activeCount is raised by show and lowered by dismiss, so the static
 * isShowing reports whether any instance is still counted as shown. bottomOffset is static as
 * well, so each factory call resets the offset shared by every instance.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.module.debug.Logger;

public class AnimationToast {
	
	private View anchorView;
    private PopupWindow popupWindow;
	/**
	 * Pixel distance from the bottom edge, shared by all instances and recomputed by each factory
	 * call.
	 */
	private static int bottomOffset = 0;
    /**
     * A value of 1 selects a 5000 ms lifetime; any other value gives 1000 ms.
     */
    private int durationType;
    /**
     * Shows minus completed dismisses, counted across all instances.
     */
    private static int activeCount = 0;
    private final Context context;
    
    public AnimationToast(Context context) {
    	this.context = context;
    }

    public void show() {
        // Counted before showing, so the count rises even when showAtLocation throws and the
        // exception is only logged.
        ++activeCount;
        try{
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, bottomOffset);
        }catch (Exception e){
            Logger.logException(e);
        }
        long duration = (durationType == 1 ? 5000L : 1000L);
        // The dismiss task is posted on the anchor, so setAnchor must be called before show; it is
        // posted whether or not the popup appeared.
        anchorView.postDelayed(new AnimationToastDismissTask(this), duration);
    }

	public void dismiss() {
		if(context == null || popupWindow == null)
			return;
		try {
			popupWindow.dismiss();
		}
		catch (Exception e) {
			Logger.logException(e);
		}
		// Clearing the window makes a repeated dismiss return early, so the count drops once per
		// show.
		popupWindow = null;
		--activeCount;
	}

    public static boolean isShowing() {
        return (activeCount > 0);
    }

    /**
     * Must run before show, getContentView or setOnClickListener2, which all use the window built
     * here.
     */
    public void setContentView(View view) {
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimationToast);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
    }

    public View getContentView() {
        return popupWindow.getContentView();
    }

    public void setAnchor(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setDurationType(int type) {
        this.durationType = type;
    }
	
	public static AnimationToast create(Context context, View anchorView) {
    	AnimationToast toast = new AnimationToast(context);
    	toast.setAnchor(anchorView);
    	// Passing -1 makes setBottomOffset derive the offset from dimension resources.
    	setBottomOffset(context, -1);
    	return toast;
    }
	
	public static AnimationToast createWithInfo(Context context, AnimationsToastInfo info,
			SpannableStringBuilder ssTitle, View anchorView) {
    	AnimationToast toast = new AnimationToast(context);
    	setBottomOffset(context, -1);
        LayoutInflater inflater =  (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout toastView = null;
        // A layoutResId of 0 falls back to the default layout; either layout must have a
        // LinearLayout root holding image, title1 and title2 views.
        if(info.layoutResId==0){
        	toastView = (LinearLayout)(inflater.inflate(R.layout.toast_animation, null));
        }else{
        	toastView = (LinearLayout)(inflater.inflate(info.layoutResId, null));
        }
        
        ImageView image = (ImageView)toastView.findViewById(R.id.image);
        if(info.iconResId==0){
			image.setVisibility(View.GONE);
		}else{
			// The icon is set as the image view's background, not as its source.
			image.setBackgroundDrawable(context.getResources().getDrawable(info.iconResId));
		}
        TextView title1 = (TextView)toastView.findViewById(R.id.title1);
        title1.setText(info.title);
        TextView title2 = (TextView)toastView.findViewById(R.id.title2);
        // Without a subtitle, the second line is hidden and the title may wrap over several lines;
        // with one, a non-null ssTitle takes precedence over the plain subtitle.
        if (info.subtitle==null) {
            title2.setVisibility(View.GONE);
            title1.setSingleLine(false);
        } else {
        	if(ssTitle!=null){
        		title2.setText(ssTitle);
        	}else{
        		title2.setText(info.subtitle);
        	}
        }

        toast.setContentView(toastView);
        toast.setAnchor(anchorView);
        toast.setDurationType(info.durationType);
    	return toast;
    }

	/**
	 * Example: with bottom_bar_height at 48 px and the margin at 16 px, -1 yields 64 px; any other
	 * value is stored unchanged.
	 */
	private static void setBottomOffset(Context context, int bottomOffset) {
		if(bottomOffset==-1){
			AnimationToast.bottomOffset = context.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height)+context.getResources().getDimensionPixelOffset(R.dimen.animation_toast_margin_bottom_height);
		}else{
			AnimationToast.bottomOffset = bottomOffset;
		} 
	}
	
	/**
	 * Only valid after setContentView, because getContentView reads the popup window.
	 */
	public void setOnClickListener2(View.OnClickListener listener) {
    	getContentView().setOnClickListener(listener);
	}
	
	/**
	 * Builds and shows in one call; the toast then dismisses itself after its duration.
	 */
	public static void showToast(AnimationsToastInfo info, Context context, SpannableStringBuilder ssTitle, View anchorView) {
		AnimationToast toast = AnimationToast.createWithInfo(context, info, ssTitle, anchorView);
		toast.show();
	}
	
}
