/*
 * Runnable posted by AnimationToast.show that dismisses the given toast when its delay expires.
 */
package cn.lanvitor.biz.base.ui;

class AnimationToastDismissTask implements Runnable {
	
    final AnimationToast toast;

    AnimationToastDismissTask(AnimationToast toast) {
		this.toast = toast;
	}

    public void run() {
        toast.dismiss();
    }
}
