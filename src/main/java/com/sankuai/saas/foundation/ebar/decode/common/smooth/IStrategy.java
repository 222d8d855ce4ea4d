/*
 * Contract for per-frame smoothing of decoded barcode content, with names that select the
 * consecutive or sliding-window implementation.
 */
package com.sankuai.saas.foundation.ebar.decode.common.smooth;

public interface IStrategy {
    String STRATEGY_CONSECUTIVE = "CONSECUTIVE";
    String STRATEGY_SLIDING_WINDOW = "SLIDING_WINDOW";

    /**
     * 处理单帧结果
     * @param currentContent 当前帧的条码内容 (如果本帧未识别，则传null)
     * @return 如果确认结果，返回条码内容；如果继续等待，返回null
     */
    String process(String currentContent);

    void reset();
}
