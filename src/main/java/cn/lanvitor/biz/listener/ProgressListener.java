/*
 * Callbacks for the start, fractional progress, pause and finish of a task.
 */
package cn.lanvitor.biz.listener;

public interface ProgressListener {
    void onStart();

    void onProgress(double fraction);

    void onPause();

    void onFinish();
}
