/*
 * Wakes one thread waiting on SystemConfigController.waitLock whenever a result arrives; the type
 * and success values do not affect the wake-up.
 */
package cn.lanvitor.biz.account.core.control;

import cn.lanvitor.biz.account.state.ResultCallback;

/**
 * 系统配置锁释放监听器, 回调时唤醒在系统配置锁上等待的线程
 */
final class ReleaseListener implements ResultCallback {
    @Override
    public void onResult(final Integer type, final Object param) {
        signal(type, (Boolean) param);
    }

    public void signal(final Integer type, final Boolean success) {
        synchronized (SystemConfigController.waitLock) {
            SystemConfigController.waitLock.notify();
        }
    }
}
