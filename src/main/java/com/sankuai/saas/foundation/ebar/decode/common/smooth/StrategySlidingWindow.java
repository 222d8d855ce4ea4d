/*
 * Confirms a barcode by majority vote over the last smoothWindow non-null frames held in
 * slidingQueue, and only when the newest frame agrees with the winner. Nothing is returned until
 * the queue is full; after that it slides one entry per frame, and reset empties it.
 */
package com.sankuai.saas.foundation.ebar.decode.common.smooth;

import com.sankuai.saas.foundation.ebar.util.EBarLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 策略B: 滑动窗口防抖 (Sliding Window Voting)
 * 逻辑：维护一个固定大小的队列。
 * 1. 非null的内容加入队列，null 直接忽略。
 * 2. 队列满后，找出出现次数最多的内容。
 * 3. 如果最多的内容超过半数且是当前内容，则通过。
 */
public class StrategySlidingWindow implements IStrategy {
    private static final String TAG = "StrategySlidingWindow";
    private static final int MIN_WINDOW_SIZE = 3;

    private final int smoothWindow;

    private final LinkedList<String> slidingQueue = new LinkedList<>();

    /**
     * Example: a requested window of 2 becomes 3, 4 becomes 5 and 7 stays 7; with an odd size, two
     * contents can never split the votes evenly.
     */
    public StrategySlidingWindow(int smoothWindow) {
        // 确保窗口大小至少为 MIN_WINDOW_SIZE，且必须为奇数
        int size = Math.max(smoothWindow, MIN_WINDOW_SIZE);
        this.smoothWindow = (size % 2 == 0) ? size + 1 : size;
    }

    @Override
    public String process(String currentContent) {
        // 1. 如果当前没识别到，滑动窗口策略忽略 null
        if (currentContent == null) {
            // Null frames neither enter the queue nor push older entries out, so gaps in
            // recognition do not break a streak.
            return null;
        }

        // 2. 加入队列
        slidingQueue.addLast(currentContent);

        // 3. 维持窗口大小
        if (slidingQueue.size() > smoothWindow) {
            slidingQueue.removeFirst();
        }

        // 4. 如果数据量不够，继续等待
        if (slidingQueue.size() < smoothWindow) {
            return null;
        }

        // 5. 投票计算
        Map<String, Integer> voteCount = new HashMap<>();
        String maxContent = null;
        int maxVotes = 0;

        for (String content : slidingQueue) {
            Integer previous = voteCount.get(content);
            int current = (previous != null ? previous : 0) + 1;
            voteCount.put(content, current);

            // ">=" 使平票时后出现的内容胜出
            if (current >= maxVotes) {
                maxVotes = current;
                maxContent = content;
            }
        }

        EBarLog.log(TAG, "SlidingWindow: maxContent=" + maxContent + ", count=" + maxVotes + ", current=" + currentContent);

        // 6. 判定结果
        // 条件A: 票数 > 窗口一半 (保证一定的共识)
        if (maxVotes > smoothWindow / 2) {
            // 条件B: 当前帧必须是那个赢家 (Strict Order)
            if (currentContent.equals(maxContent)) {
                return maxContent;
            } else {
                // 确实 A 比较多，但是最后一个是 B，说明正在过渡，保持等待
                EBarLog.log(TAG, "SlidingWindow: Last frame mismatch! Waiting for match.");
                return null;
            }
        }

        // 不清空队列，让队列自然滑动
        return null; 
    }

    @Override
    public void reset() {
        slidingQueue.clear();
    }
}
