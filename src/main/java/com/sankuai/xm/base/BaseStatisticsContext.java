/*
 * Records an int state with the wall-clock time it was set, clearing the time for state 0, and
 * notifies subclasses after both fields change.
 */
package com.sankuai.xm.base;

/**
 * 状态统计信息, 记录状态及其设置时间
 */
public class BaseStatisticsContext {
    private int state;
    private long stateTime;

    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            stateTime = 0;
        } else {
            stateTime = System.currentTimeMillis();
        }
        onStateChanged(state);
    }

    /**
     * 状态变化回调, 子类可覆盖
     */
    protected void onStateChanged(int state) {

    }

    public int getState() {
        return state;
    }

    public long getStateTime() {
        return stateTime;
    }

}
