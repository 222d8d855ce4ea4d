/*
 * Switches and tuning for local IM message sounds: whether they play, whether the push token is
 * used, their priority and the interval between repeats.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class IMAudioHornConfig implements Serializable {

    /**
     * Default: sound enabled, push token used, priority 1, repeat interval 2000. The unit is
     * whatever the consumer of interval assumes.
     */
    public static final IMAudioHornConfig DEFAULT_HORN_CONFIG = new IMAudioHornConfig(true, true, 1, 2000);

    public boolean enableLocalIMMessageAudio;// 是否启用 IM 消息播放
    public boolean usePushToken;
    public int priority;// 播放声音优先级
    /**
     * Kept as a long to hold the repeat gap; it has no check for zero or negative values.
     */
    public long interval;// 重复播放间隔

    public IMAudioHornConfig(boolean enableLocalIMMessageAudio, boolean usePushToken, int priority, long interval) {
        this.enableLocalIMMessageAudio = enableLocalIMMessageAudio;
        this.usePushToken = usePushToken;
        this.priority = priority;
        this.interval = interval;
    }

}
