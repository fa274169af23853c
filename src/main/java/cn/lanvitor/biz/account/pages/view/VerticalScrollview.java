package cn.lanvitor.biz.account.pages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be told to redirect touch events.
 *
 * When redirection is on, it never intercepts touch events; down and cancel
 * events are passed to its own onTouchEvent instead. Its onTouchEvent always
 * reports the event as consumed.
 *
 */
public class VerticalScrollview extends ScrollView {

    //Handle the touch events.
    private boolean redirectTouch = false;

    public VerticalScrollview(Context context) {
        super(context);

    }

    public VerticalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VerticalScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setRedirectTouch(boolean bStatus) {

        // This can be toggled at any time and takes effect on the next intercept check.
        this.redirectTouch = bStatus;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.ScrollView#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int nAction = ev.getAction();
        boolean bResult = false;

        //Handle this.
        if (!this.redirectTouch) {

            //Redirection FALSE, so use the standard interception.
            bResult = super.onInterceptTouchEvent(ev);

        } else {

            switch (nAction) {

                //The appropriate events to be handled
                //will be forward to onTouchEvent here.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:

                    // Only down and cancel reach the ScrollView's own touch handling from here.
                    // Move and up events are not passed on while redirection is on.
                    super.onTouchEvent(ev);
                    break;
            }

        }

        //With redirection on this stays FALSE, so the event is not intercepted.
        return bResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ScrollView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //Chain through.
        super.onTouchEvent(event);
        // This always reports the event as consumed, even when the superclass did not. Claiming
        // the down event keeps the rest of the gesture coming to this view.
        return true;
    }

}
