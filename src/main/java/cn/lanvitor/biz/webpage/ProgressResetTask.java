/*
 * Shrinks the owning client's progress bar back to zero width when the WebView's queue runs it
 * after loading completes.
 */
package cn.lanvitor.biz.webpage;

class ProgressResetTask implements Runnable {
    final BrowserWebChromeClient owner;

    ProgressResetTask(BrowserWebChromeClient view) {
        owner = view;
    }

    @Override
    public void run() {
        owner.progressBar.getLayoutParams().width = 0;
        owner.progressBar.requestLayout();
    }

}
