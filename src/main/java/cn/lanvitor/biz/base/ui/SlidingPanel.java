/*
 * Side panel pinned to the right edge that starts pushed off-screen by defaultMargin and slides in
 * or out when the trigger or click view is tapped. onClick reads the current right margin to pick
 * a direction, hands the target to SlideAnimationTask and sets the checkbox. collapse and expand
 * either play a short overshooting translate animation and leave the layout change to their
 * animation listeners, or apply heights and a clamped right margin at once. Both then report
 * statKey to the AssistantListener. Callers add views through addContent into an inner container.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.lanvitor.R;
import cn.lanvitor.biz.assistant.AssistantListener;

/**
 * 侧滑边栏
 */


public class SlidingPanel extends LinearLayout implements android.view.View.OnClickListener {


  public SlidingPanel(Context context, View triggerView, View clickView,
      View contentView, CheckBox checkBox, int width, int height, int defaultMargin, int collapsedHeight, String statKey) {
    super(context);

    this.statKey = statKey;
    // animDuration is already 200 here because field initializers run before the constructor body;
    // both animations move by defaultMargin pixels, inward to the left or outward to the right.
    slideInAnimation = createSlideAnimation(0, -defaultMargin, 0, 0, this.animDuration);
    slideOutAnimation = createSlideAnimation(0, defaultMargin, 0, 0, this.animDuration);
    this.defaultMargin = defaultMargin;

    LayoutParams layoutParams = new LayoutParams(width, height);
    expandedHeight = height;
    this.collapsedHeight = collapsedHeight;
    // A negative right margin hides that many pixels past the right edge; slideWidth keeps the
    // positive amount, for example 240 for a margin of 240, as the limit used by expand.
    layoutParams.rightMargin = - this.defaultMargin;
    this.slideWidth = Math.abs(layoutParams.rightMargin);
    layoutParams.gravity = Gravity.RIGHT;
    setLayoutParams(layoutParams);
    setOrientation(VERTICAL);

    this.triggerView = triggerView;
    // The trigger and content layout params are captured once and changed later, so both views
    // must already have params when passed in.
    triggerParams = this.triggerView.getLayoutParams();
    this.triggerView.setOnClickListener(this);
    clickView.setOnClickListener(this);
    
    this.contentView = contentView;
    contentParams = this.contentView.getLayoutParams();

    this.checkBox = checkBox;
    
    // Inner container that fills the panel, with a bottom margin from
    // assistant_item_margin_bottom; addContent places every added view here.
    container = new LinearLayout(context);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params2.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.assistant_item_margin_bottom);
    container.setLayoutParams(params2);
    this.addView(container);
  }
  public void setCallback(AssistantListener listener) {
    this.callback =  listener;
  }
  private LinearLayout container;
  public void addContent(View view) {
    container.addView(view);
  }

  @Override
  public void onClick(View v) {
    // A negative margin means the panel is still off-screen, so it opens toward +defaultMargin;
    // zero or more means it is showing and closes toward -defaultMargin, and the checkbox follows
    // the chosen state.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
    // 判断是打开还是关闭
    if (params.rightMargin < 0) {
      // 展开
      new SlideAnimationTask(this).execute(new Integer[]{defaultMargin});
      checkBox.setChecked(true);
    } else if (params.rightMargin >= 0) {
      // 合上
      new SlideAnimationTask(this).execute(new Integer[]{-defaultMargin});
      checkBox.setChecked(false);
    }
  }

  /**
   * setCallback must have run first, since callback is used without a null check. With animation,
   * the listener gets params and offsetX to finish the layout change; without it, heights become
   * expandedHeight and the margin moves by offsetX but is capped at 0, so -100 + 300 gives 0
   * rather than 200.
   */
  public void collapse(final LinearLayout.LayoutParams params, final int offsetX, boolean animation) {
    this.needAnimation = animation;
    
    if (this.needAnimation) {
      slideOutAnimation.setAnimationListener(new CollapseAnimationListener(this, params, offsetX));
      this.startAnimation(slideOutAnimation);
    } else {
      contentParams.height = expandedHeight;
      contentView.setLayoutParams(contentParams);
      triggerParams.height = expandedHeight;
      triggerView.setLayoutParams(triggerParams);
      params.height = expandedHeight;
      params.rightMargin = Math.min(params.rightMargin + offsetX, 0);
      this.setLayoutParams(params);
      this.needAnimation = true;
    }
    callback.onReload(statKey);
  }
  
  /**
   * Mirror of collapse: heights become collapsedHeight and the margin moves by offsetX but never
   * below -slideWidth, so with slideWidth 240, 0 + (-300) gives -240; the result is reported
   * through onLoad instead of onReload.
   */
  public void expand(final LinearLayout.LayoutParams params, final int offsetX, boolean animation) {
    this.needAnimation = animation;
    
    if (this.needAnimation) {
      slideInAnimation.setAnimationListener(new ExpandAnimationListener(this, params, offsetX));
      this.startAnimation(slideInAnimation);
    } else {
      contentParams.height = collapsedHeight;
      contentView.setLayoutParams(contentParams);
      triggerParams.height = collapsedHeight;
      triggerView.setLayoutParams(triggerParams);
      params.height = collapsedHeight;
      params.rightMargin = Math.max(params.rightMargin + offsetX, - slideWidth);
      this.setLayoutParams(params);
      this.needAnimation = true;
    }
    callback.onLoad(statKey);
  }
  
  private CheckBox checkBox;
  private TranslateAnimation slideInAnimation;
  private TranslateAnimation slideOutAnimation;
  private int defaultMargin;
  /**
   * Duration in milliseconds shared by both slide animations.
   */
  private int animDuration = 200;

  /**
   * OvershootInterpolator makes the panel travel slightly past its target before settling back.
   */
  private TranslateAnimation createSlideAnimation(float fromX, float toX, float fromY, float toY, int duration2) {
    TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
    translateAnimation.setInterpolator(new OvershootInterpolator());
    translateAnimation.setDuration(duration2);
    return  translateAnimation;
  }

  // 真实的内容
  View contentView;
  ViewGroup.LayoutParams contentParams;
  // 触发器
  View triggerView;
  ViewGroup.LayoutParams triggerParams;

  /**
   * Zero until the constructor sets it; expand uses its negative as the furthest off-screen
   * margin.
   */
  int slideWidth = 0;
  int expandedHeight;
  int collapsedHeight;
  
  /**
   * collapse and expand overwrite this with their own animation argument, so a value set here
   * lasts only until the next such call.
   */
  public void setNeedAnimation(boolean b) {
    this.needAnimation = b;
  }
  // 是否需要动画
  boolean needAnimation = true;
  private String statKey;
  /**
   * Must be set through setCallback before collapse or expand runs.
   */
  protected AssistantListener callback;
}
