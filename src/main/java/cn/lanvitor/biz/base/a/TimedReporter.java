/*
 * Holds shared timing state for reporter subclasses: a start time taken at construction and moved
 * by resetTimer, a 1000 ms interval with no setter, and a running flag that only stop writes, so
 * once false it stays false. Subclasses decide how events and durations are reported.
 */
package cn.lanvitor.biz.base.a;

import java.util.List;

/**
 * 带定时功能的报告类
 */
public abstract class TimedReporter {
    private long startTime = System.currentTimeMillis();
    private long interval = 1000;
    private boolean running = true;
    private List listeners = null;

    /**
     * @return 间隔
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 开始计时
     */
    public void resetTimer() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * @return 计时开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 结束计时
     */
    public void stop() {
        this.running = false;
    }

    /**
     * @return 是否在计时中
     */
    public boolean isRunning() {
        return this.running;
    }

    public abstract void reportEvent(String s, String s1, String s2);

    public abstract void reportDuration(String s, long l, long l1);

    /** 设置侦听器列表，传入null时保持原值 */
    public void setListeners(List l) {
        // A null argument is ignored, so this setter can never clear the list once it is set.
        if(l != null)
            listeners = l;
    }

    public List getListeners() {
        return listeners;
    }
}
