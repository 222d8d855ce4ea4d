/*
 * Collects System.nanoTime stamps per method name in two static maps, with recordStart and
 * recordEnd appending to separate lists, and printDurations sums end minus start for each name.
 * Stamps are paired by position, so calls for one name are expected to go start, end, start, end;
 * reset clears both maps between runs.
 */
package com.meituan.sankuai.navisdk.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerfLogUtils {

    private static final Map<String, List<Long>> startTimes = new HashMap<>();
    private static final Map<String, List<Long>> endTimes = new HashMap<>();

    public static void reset() {
        startTimes.clear();
        endTimes.clear();
    }

    public static void recordStart(String method) {
        long time = System.nanoTime();
        List<Long> starts = startTimes.get(method);
        if (starts == null) {
            starts = new ArrayList<>();
            startTimes.put(method, starts);
        }
        starts.add(time);
    }

    public static void recordEnd(String method) {
        long time = System.nanoTime();
        List<Long> ends = endTimes.get(method);
        if (ends == null) {
            ends = new ArrayList<>();
            endTimes.put(method, ends);
        }
        ends.add(time);
    }

    public static void printDurations() {
        for (Map.Entry<String, List<Long>> entry : startTimes.entrySet()) {
            String method = entry.getKey();
            List<Long> starts = startTimes.get(method);
            List<Long> ends = endTimes.get(method);

            long total = 0;
            int count = starts.size();
            // Pairs the i-th start with the i-th end; for example starts [100, 500] and ends [300,
            // 900] give 200 + 400 = 600 ns.
            for (int i = 0; i < count; i++) {
                long start = starts.get(i);
                long end = ends.get(i);
                long duration = end - start;
                total += duration;
            }

            // Converts nanoseconds to whole milliseconds by integer division, so 1,999,999 ns
            // becomes 1 ms.
            long totalMills = total / 1000000L;
        }
    }
}
