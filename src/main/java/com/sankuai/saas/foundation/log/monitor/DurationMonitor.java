/*
 * Sums elapsed app time per calendar day and logs the previous day's total once a new date is
 * seen. Each report() takes the slice since the last call from getValue(), adds it to the today
 * record kept in WeaklyConfigService, and on a date change moves that record to the yesterday key
 * and schedules a log of it in minutes. recordTime is the state shared by report() and getValue();
 * the constructor sets it and then reports once. A separate list keeps report timestamps from the
 * last three days.
 */
package com.sankuai.saas.foundation.log.monitor;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.monitor.model.DurationData;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 时长统计
 *
 */
public class DurationMonitor implements IPerformanceMonitor<Long> {
    private final WeaklyConfigService durationStorage = BundlePlatform.getService(WeaklyConfigService.class);
    public static final String STORAGE_KEY_TODAY = "duration_statistics_today", STORAGE_KEY_YESTERDAY = "duration_statistics_yesterday", STORAGE_KEY_DURATION_DETAIL = "duration_statistics_detail", DATE_FORMAT_PATTERN = "yyyy-MM-dd";

    /**
     * 上次记录时间
     */
    private long recordTime = 0L;

    public DurationMonitor() {
        // recordTime must be set before report(); at 0 the first getValue() would add the whole
        // epoch time to today's total.
        this.recordTime = SntpClock.currentTimeMillis();
        //创建时上报一次
        report();
    }

    @Override
    public void report() {
        try {
            DurationData data = durationStorage.getObject(STORAGE_KEY_TODAY, DurationData.class);
            long currentTime = SntpClock.currentTimeMillis();
            String date = DateUtils.formatMillis(DATE_FORMAT_PATTERN, currentTime);
            // This step runs in its own try block, so a failure there is logged as
            // append_detail_error and does not stop the day update below.
            appendDurationDetail(currentTime);
            if (null != data) {
                // Same date: the new slice is added to the stored total. For example, a stored
                // 600000 ms plus a 300000 ms slice saves 900000 ms.
                if (date.equals(data.date)) {
                    long duration = getValue() + data.duration;
                    durationStorage.putObject(STORAGE_KEY_TODAY, new DurationData(date, duration));
                } else {
                    // Date changed: the old record becomes yesterday's, and the full slice since
                    // the last call starts today's total. The log runs 30 s later on the main
                    // handler and sends yesterday's milliseconds divided by 60000, so 5400000 ms
                    // reports 90.0 minutes.
                    durationStorage.putObject(STORAGE_KEY_YESTERDAY, data);
                    durationStorage.putObject(STORAGE_KEY_TODAY, new DurationData(date, getValue()));
                    // 过30s上报昨日前台时长（分钟）
                    MainHandlerSchedulers.postDelayed(() -> BundlePlatform.getService(CodeLogService.class)
                            .obtainMessage()
                            .setScene(PerformanceMonitorServiceImpl.SCENE)
                            .setModule(PerformanceMonitorServiceImpl.MODULE)
                            .setEvent(PerformanceMonitorServiceImpl.EVENT)
                            .setLevel(1)
                            .setType(0)
                            .putValues(getTags())
                            .setReportValue((float) data.duration / (60 * 1000))
                            .report(), 30 * 1000L);
                }
            } else {
                // No record yet, as on a first run: today's total starts with the slice since the
                // last call.
                durationStorage.putObject(STORAGE_KEY_TODAY, new DurationData(date, getValue()));
            }
        } catch (Exception e) {
            // Any exception from reading, formatting or storing ends this call as a catch_error
            // event at level 2, with no retry.
            BundlePlatform.getService(CodeLogService.class)
                    .obtainMessage()
                    .setScene(PerformanceMonitorServiceImpl.SCENE)
                    .setModule("duration")
                    .setEvent("catch_error")
                    .setLevel(2)
                    .setType(1)
                    .report();
        }
    }

    @Override
    public Long getValue() {
        // Each call returns the time since the previous call and moves the start forward, so the
        // value is consumed: a call made outside report() removes that interval from the stored
        // totals.
        Long duration = SntpClock.currentTimeMillis() - recordTime;
        recordTime = SntpClock.currentTimeMillis();
        return duration;
    }

    @Override
    public Map<String, Object> getTags() {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", "total");
        return map;
    }

    private void appendDurationDetail(Long currentTime) {
        try {
            List<Long> durationDetail = durationStorage.getObject(STORAGE_KEY_DURATION_DETAIL, List.class);
            if (null == durationDetail) {
                durationDetail = new ArrayList<>();
            }
            durationDetail.add(currentTime);
            // 只保留最近3天的记录
            long oldTime = SntpClock.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
            Iterator<Long> iterator = durationDetail.iterator();
            while (iterator.hasNext()) {
                Long time = iterator.next();
                if (time != null && time < oldTime) {
                    iterator.remove();
                }
            }
            durationStorage.putObject(STORAGE_KEY_DURATION_DETAIL, durationDetail);
        } catch (Exception e) {
            BundlePlatform.getService(CodeLogService.class)
                    .obtainMessage()
                    .setScene(PerformanceMonitorServiceImpl.SCENE)
                    .setModule("duration")
                    .setEvent("append_detail_error")
                    .setLevel(2)
                    .setType(1)
                    .report();
        }
    }
}
