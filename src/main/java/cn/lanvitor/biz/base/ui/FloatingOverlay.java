/*
 * Places a full-screen view in its own window above the app through the WindowManager, and removes
 * it again. A shown flag records whether this object has added the view, so show can be called
 * repeatedly and hide does nothing when nothing is shown.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class FloatingOverlay {
    private boolean shown;
    private Context context;
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Delegates with no view, then supplies a plain view painted with one background color.
     */
    public FloatingOverlay(Context context) {
        this(context, null);
        View v = new View(context);
        v.setBackgroundColor(0xbf000000);
        view = v;
    }

    public FloatingOverlay(Context context, View v) {
        this.context = context;
        windowManager = (WindowManager) this.context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touchable, so key and touch input go to the windows underneath.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.windowAnimations = android.R.style.Animation_Toast;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.RGBA_8888;
        this.layoutParams = lp;
        this.view = v;
    }

    public void show() {
        showInternal();
    }

    public void hide() {
        hideInternal();
    }

    private void hideInternal() {
        removeViewIfAdded();
    }

    private void showInternal() {
        // Adding the same view twice is rejected by WindowManager, so a view that is already shown
        // is removed first.
        if (shown) {
            removeViewIfAdded();
        }
        windowManager.addView(view, layoutParams);
        shown = true;
    }

    private void removeViewIfAdded() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }
}
