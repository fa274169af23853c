/*
 * Reports a finished LoadTask on the UI thread by re-reading the cache with the task's key. It
 * calls onLoaded if the drawable is still there and in use, and otherwise calls onFailed with
 * null.
 */
package cn.lanvitor.module.imagecache;

import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;

class MainThreadCallback implements Runnable {
    final LoadTask task;

    MainThreadCallback(LoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        RecyclableBitmapDrawable d = task.cache.get(task.key);
        if (d != null) {
            task.listener.onLoaded(task.url, d);
        } else {
            task.listener.onFailed(task.url, d);
        }
    }

}
