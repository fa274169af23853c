/*
 * Runs requestSystemConfig on its own thread, then reports once to any still-pending callback and
 * clears the field so it isn't called twice.
 */
package cn.lanvitor.biz.account.core.control;

/**
 * 在单独线程中执行系统配置请求, 结束后以 -2 通知并清除待处理的回调
 */
final class ShutdownThread extends Thread {

    ShutdownThread(final String threadName) {
        super(threadName);
    }

    @Override
    public void run() {
        SystemConfigController.requestSystemConfig();
        if (SystemConfigController.pendingRequest != null) {
            SystemConfigController.pendingRequest.onResult(-2, true);
            SystemConfigController.pendingRequest = null;
        }
    }
}
