package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import cn.lanvitor.R;

/**
 * <p>
 * A LinearLayout whose checked state is the state of its child checkbox.<br>
 * Each LinearLayout must declare a checkbox by using id 'checkbox'.<br>
 * The {@link android.widget.Checkable} methods are delegated to that checkbox.<br>
 * Like this:<br>
 * <code>
 * 	  &ltcn...CheckableLinearLayout
  *			android:layout_width="match_parent"
  *			android:layout_height="wrap_content"
  *			android:descendantFocusability="blocksDescendants"
	*		>
	*    &ltCheckBox
	*        android:id="@id/checkbox"
	*        ...
	*        />
	*    ...
	* &lt/cn...CheckableLinearLayout>
 * </code>
 * </p> 
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	/**
	 * Set only in onFinishInflate. setChecked, isChecked and toggle need the layout to have been
	 * inflated from XML with a child of id checkbox.
	 */
	private CheckBox checkBox;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}

	@Override
	protected void onFinishInflate() {
		// Fails at inflation when no descendant has id checkbox, rather than at the first
		// Checkable call.
		checkBox=(CheckBox) findViewById(R.id.checkbox); 
		if(checkBox==null)
			throw new RuntimeException("can not found checkbox");	
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

}
