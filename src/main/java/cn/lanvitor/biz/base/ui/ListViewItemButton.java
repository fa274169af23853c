package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button placed in a list row. It does not show itself pressed when the press comes from the row
 * around it, only when the button itself is touched.
 */
public class ListViewItemButton extends Button {

	public ListViewItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// A pressed row passes its state down to its children; the button ignores that.
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
