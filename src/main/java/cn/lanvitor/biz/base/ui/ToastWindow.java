/*
 * Overlay that adds a view directly through the WindowManager and removes it after a duration.
 * show appends the instance to the static pendingToasts queue and starts one ToastQueueRunner if
 * none is running. That runner shows each queued toast in turn through ToastShowTask, which calls
 * showToast, and ToastDismissTask later calls removeFromWindow. The showing flag keeps add and
 * remove paired, so the view is not added twice or removed while absent.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.lanvitor.lib.task.TaskExecutor;

import java.util.LinkedList;
import java.util.Queue;

public class ToastWindow {
	
    private WindowManager.LayoutParams layoutParams;

    WindowManager windowManager;

    /**
     * Milliseconds the toast stays up; the runner also sleeps this long before moving on to the
     * next toast.
     */
    private int duration = 3000;

    /**
     * Shared FIFO of toasts waiting to be shown; the head stays queued while it is on screen.
     */
    static Queue pendingToasts = new LinkedList();
    
    /**
     * True while a ToastQueueRunner is active; it prevents a second runner from starting.
     */
    static boolean queueRunning = false;

    private boolean showing;
    
    private Context context;

    private View view;

    public ToastWindow(Context context, View view) {
    	this.context = context;
    	// Taken from the application context, so it is not tied to the caller's activity.
    	this.windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_PHONE places the view above applications; the flags keep it from taking focus and
        // let touches outside it reach the windows below.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        this.layoutParams = params;
        this.view = view;
    }
    
    public Display getDisplay() {
    	return windowManager.getDefaultDisplay();
    }

    public void show() {
        pendingToasts.offer(this);
        if(queueRunning)
        	return;
        startQueue();
    }

	private static void startQueue() {
		queueRunning = true;
		TaskExecutor.execute(new ToastQueueRunner());
	}

    public void showToast() {
    	addToWindow();
    	// Removal is scheduled through TaskExecutor after duration milliseconds.
    	TaskExecutor.executeDelayed(duration, new ToastDismissTask(this));
    }

	private void addToWindow() {
		// Removing first lets a toast that is shown again be re-added instead of adding the same
		// view twice.
		if (showing) {
            removeFromWindow();
        }

        windowManager.addView(view, layoutParams);
        showing = true;
	}

    final void removeFromWindow() {
        if (showing) {
        	view.setVisibility(View.GONE);
        	view.setBackgroundDrawable(null);
        	windowManager.removeView(view);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void cancel() {
    	removeFromWindow();
    }

    public void setWidth(int width) {
        layoutParams.width = width;
    }
    
    /**
     * Gravity and x/y pixel offsets, applied the next time the view is added.
     */
    public void setPosition(int gravity, int xWindow, int yWindow) {
        layoutParams.gravity = gravity;
        layoutParams.x = xWindow;
        layoutParams.y = yWindow;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
    
    public int getDuration() {
    	return duration;
    }
}
