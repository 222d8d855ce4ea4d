package com.sankuai.saas.foundation.weaknet.strategy;

/**
 * 获取策略
 * <p>
 * horn获取_S
 * 弱网时间间隔
 * 最大重做次数
 * 弱网开关
 * <p>
 * horn获取_E
 */
public interface Strategy {
    /**
     * 强制停止
     */
    void forceStop();

    /**
     * 是否已过弱网后允许恢复请求的时间间隔
     */
    boolean isEnableInterval();

    /**
     * 最大重试次数
     */
    int maxRetry();

    /**
     * 是否允许弱网消息同步
     */
    boolean isEnable();

    /**
     * 记录本次弱网
     */
    void recordInterval();

}
