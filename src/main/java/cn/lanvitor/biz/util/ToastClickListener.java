/*
 * Click listener that forwards to an optional caller listener and then cancels the toast window it
 * was built with.
 */
package cn.lanvitor.biz.util;

import android.view.View;

import cn.lanvitor.biz.base.ui.ToastWindow;

final class ToastClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final ToastWindow toast;

    ToastClickListener(View.OnClickListener listener, ToastWindow toast) {
        super();

        this.listener = listener;
        this.toast = toast;
    }


    @Override
    public void onClick(View view) {
        if(this.listener != null) {
            this.listener.onClick(view);
        }

        // Runs after the forwarded click and also when no listener was given; an exception thrown
        // by the listener skips it.
        this.toast.cancel();
    }
}
