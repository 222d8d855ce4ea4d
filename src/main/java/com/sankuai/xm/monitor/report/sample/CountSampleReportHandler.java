/*
 * Counts consecutive failures per category and tag, and limits reporting once that count reaches
 * the threshold of a CountSampleStrategy. record resets a tag to zero on success and adds one on
 * failure. shouldLimit asks whether one more failure would pass the threshold. Both methods are
 * synchronized because the inner per-category maps are plain HashMaps.
 */
package com.sankuai.xm.monitor.report.sample;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CountSampleReportHandler implements ISampleReportHandler{

    private ConcurrentHashMap<String, HashMap<String, Integer>> counts ;

    /*package*/ CountSampleReportHandler(){
        this.counts = new ConcurrentHashMap<>();
    }

    @Override
    public synchronized boolean shouldLimit(String category, String tag, ISampleReportStrategy strategy) {
        // Only count strategies are handled here; any other strategy type never limits.
        if(!(strategy instanceof CountSampleStrategy)){
            return false;
        }
        CountSampleStrategy countSampleStrategy = (CountSampleStrategy) strategy;
        HashMap<String, Integer> subMap = counts.get(category);
        if(subMap != null) {
            Integer count = subMap.get(tag);
            // With threshold 10, a count of 10 gives 11 > 10 and limits, while 9 gives 10 > 10 and
            // does not; a tag never recorded is never limited.
            return count != null && count + 1 > countSampleStrategy.getThreshold();
        }
        return false;
    }

    @Override
    public synchronized void record(String category, String tag, boolean isSuccess){
        HashMap<String, Integer> subMap = counts.get(category);
        if(subMap != null){
            Integer count = subMap.get(tag);
            // Any success clears the streak, so only failures in a row count toward the limit.
            subMap.put(tag,  (isSuccess? 0 : (count == null ? 1 : count + 1)));
        } else {
            HashMap<String, Integer> newMap = new HashMap<>();
            newMap.put(tag, isSuccess ? 0 : 1);
            counts.put(category, newMap);
        }
    }
}
