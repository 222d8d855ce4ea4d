/*
 * Confirms a barcode once the same content arrives in smoothWindow frames in a row, keeping only
 * the last content and its run length between calls.
 */
package com.sankuai.saas.foundation.ebar.decode.common.smooth;

import com.sankuai.saas.foundation.ebar.util.EBarLog;

/**
 * 策略A: 连续对比 (Consecutive Comparison)
 * 逻辑：比较内容。如果与上一帧相同，计数+1；否则重置为1。
 * 当计数 >= 阈值时，输出当前结果。
 */
public class StrategyConsecutive implements IStrategy {
    private static final String TAG = "StrategyConsecutive";
    private final int smoothWindow;
    private String lastResultContent = null;
    private int consecutiveCount = 0;

    public StrategyConsecutive(int smoothWindow) {
        this.smoothWindow = smoothWindow;
    }

    /**
     * A null frame starts a new run of length 1, so the next match counts from 1 again. Once the
     * threshold is met, every further identical frame also returns the content; with a window of 2
     * the frames A, A, A return null, A, A.
     */
    @Override
    public String process(String currentContent) {
        // null 视作一个不等于上一帧的特殊值，会重新开始计数
        if (currentContent != null && currentContent.equals(lastResultContent)) {
            consecutiveCount++;
        } else {
            lastResultContent = currentContent;
            consecutiveCount = 1;
        }

        EBarLog.log(TAG, "Consecutive: content=" + currentContent + ", count=" + consecutiveCount);

        if (consecutiveCount >= smoothWindow) {
            // 满足条件，输出结果
            return currentContent;
        }
        return null;
    }

    @Override
    public void reset() {
        lastResultContent = null;
        consecutiveCount = 0;
    }
}
