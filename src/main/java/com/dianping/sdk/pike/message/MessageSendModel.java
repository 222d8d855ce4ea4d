/*
 * Holds the send settings: batch size, timeout and a window. The capacity is fixed at the config
 * default, while the window size is clamped to that capacity. getAvailableWindow is capacity minus
 * size, so it never goes negative. For example, with a capacity of 10, setWindowSize(15) stores 10
 * and leaves 0 available.
 */
package com.dianping.sdk.pike.message;

import com.dianping.sdk.pike.PikeCoreConfig;

/**
 * 消息发送模式，批量，窗口大小，超时时间
 */
public class MessageSendModel {

    private int windowCapacity = PikeCoreConfig.DEFAULT_WINDOW_CAPACITY;

    private int windowSize = PikeCoreConfig.DEFAULT_WINDOW_SIZE;

    private int batchSize = PikeCoreConfig.DEFAULT_BATCH_SIZE;

    private long timeout = PikeCoreConfig.DEFAULT_SEND_TIMEOUT;

    public MessageSendModel() {
    }

    public int getAvailableWindow() {
        return windowCapacity - windowSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setBatchSize(int batchSize) {
        // Zero is accepted here, unlike the timeout and window setters, which ignore values that
        // are not positive.
        if (batchSize >= 0) {
            this.batchSize = batchSize;
        }
    }

    public void setTimeout(long timeout) {
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    public void setWindowSize(int windowSize) {
        if (windowSize > 0) {
            this.windowSize = windowSize >= windowCapacity ? windowCapacity : windowSize;
        }
    }

}
