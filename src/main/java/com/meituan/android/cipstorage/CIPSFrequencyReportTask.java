/*
 * Idle task that reports, for each recorded channel and category, how many distinct records fall
 * within a window of recent days and the resulting per-day frequency. The window runs from the
 * earliest day held by CIPSInfoManager up to today, capped at 30 days. If the stored earliest day
 * lies after today, the manager is reset and nothing is reported.
 */
package com.meituan.android.cipstorage;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 使用频率上报任务
 *
 */
public class CIPSFrequencyReportTask extends CIPSIdleTaskManager.IdleTask {

    private static final int MAX_WINDOW_DAYS = 30;

    CIPSFrequencyReportTask() {
    }

    @Override
    boolean isAvailable(ICIPSStrategyController controller) {
        return controller.isFrequencyReportEnabled() && CIPStorageContext.reporter != null;
    }

    @Override
    protected long getIntervalSeconds(ICIPSStrategyController controller) {
        // The controller value is a day count; a non-positive value defaults to 7, giving 604800
        // seconds.
        int seconds = controller.getFrequencyReportDays();
        if (seconds <= 0) {
            seconds = 7;
        }
        return seconds * 24L * 60L * 60L;
    }

    @Override
    void execute(ICIPSStrategyController controller) {
        checkControllerAvailable();
        final int today = CIPUtil.getCurrentDay();
        final CIPSInfoManager infoManager = CIPSInfoManager.getInstance();
        final int lowestDay = infoManager.getEarliestDay();
        if (lowestDay > today) {
            infoManager.reset(true);
            // day wrong, just return.
            return;
        }
        // Inclusive day count: an earliest day of 100 and today 104 give a window of 5.
        int idx = today - lowestDay + 1;
        if (idx > MAX_WINDOW_DAYS) {
            idx = MAX_WINDOW_DAYS;
        }
        Map<String, Object> reportInfo;
        String[] channelAndType;
        Set<String> records;
        int times;
        for (Pair<String, Set<String>> item : CIPSInfoManager.getInstance().getRecords(idx)) {
            // Keys have the form channel#category, and any key that does not split into exactly
            // two parts is skipped.
            channelAndType = item.first.split("#");
            if (channelAndType.length != 2) {
                continue;
            }
            records = item.second;
            times = records.size();
            if (times <= 0) {
                continue;
            }
            reportInfo = new HashMap<>();
            reportInfo.put("channel", channelAndType[0]);
            reportInfo.put("category", channelAndType[1]);
            reportInfo.put("effective", lowestDay);
            reportInfo.put("record", joinRecords(records));
            reportInfo.put("size", times);
            reportInfo.put("window", idx);
            // For example, 3 records over a 5-day window give 0.6.
            reportInfo.put("frequency", (double) times / idx);
            CIPStorageContext.report("cips.frequency", reportInfo);

            checkControllerAvailable();
        }
    }

    /**
     * Drops the trailing comma; it is only called with non-empty sets because empty ones are
     * skipped before the call.
     */
    private String joinRecords(Set<String> records) {
        StringBuilder builder = new StringBuilder();
        for (String record : records) {
            builder.append(record).append(',');
        }
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    String getTaskName() {
        return "report.frequency";
    }
}
