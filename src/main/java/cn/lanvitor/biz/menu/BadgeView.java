/*
 * The constructor styles the badge as hidden white 10sp text and, given a target, moves the target
 * into a new FrameLayout shared with the badge. setBadgePosition maps a POSITION_ constant to
 * frame gravity, and show and hide switch visibility between VISIBLE and GONE.
 */
package cn.lanvitor.biz.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small text badge drawn over a target view. The target is wrapped in a FrameLayout that takes its
 * place and layout params in the parent; the badge sits in that frame at the chosen corner.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Any value other than the five constants falls back to top-right gravity in applyPosition.
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setVisibility(View.GONE);
        if (target != null) {
            attach(target);
        }
    }

    private void attach(View target) {
        ViewParent parent = target.getParent();
        // A target with no ViewGroup parent, such as one not yet added to a layout, is left in
        // place and the badge stays unattached.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The params and index are read before removal so the frame takes the target's exact slot.
        // The target must be removed first because a view can have only one parent.
        ViewGroup.LayoutParams params = target.getLayoutParams();
        int index = group.indexOfChild(target);
        group.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        group.addView(frame, index, params);
        // The target is added before the badge, so the badge draws above it.
        frame.addView(target);
        frame.addView(this);
        applyPosition();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    private void applyPosition() {
        // New wrap-content params are built on each call, from attach and from every
        // setBadgePosition, replacing whatever the badge had.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
