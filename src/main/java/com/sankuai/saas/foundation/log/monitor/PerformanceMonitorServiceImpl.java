/*
 * Runs the memory, traffic and duration monitors together on a fixed five-minute poll. start()
 * sets up an RxJava interval on the io scheduler, and each tick calls report() on every monitor in
 * list order; stop() unsubscribes it. The monitors are created in the constructor, so the duration
 * monitor's first report happens there and not on the first tick.
 */
package com.sankuai.saas.foundation.log.monitor;

import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.PerformanceMonitorService;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 性能监控服务具体实现，通过polling定时去监控，上报服务需要上报的数据。
 * 目前支持：设备内存监控、流量监控、单日时长统计
 *
 */
public class PerformanceMonitorServiceImpl extends ABundleService implements PerformanceMonitorService {

    public static final String EVENT = "monitor";
    public static final String MODULE = "performance";

    public static final String SCENE = "app";

    // 默认5分钟上报一次
    private final static long POLLING_TIMING = 5 * 60 * 1000;
    private Subscription subscription;

    private final List<IPerformanceMonitor<?>> performanceList = new ArrayList<>();

    /**
     * Static, so start() subscribes at most once per process across instances. stop() never clears
     * it, so a later start() does nothing.
     */
    private static boolean startFlag;

    public PerformanceMonitorServiceImpl() {
        performanceList.add(new MemoryMonitor());
        performanceList.add(new TrafficMonitor());
        performanceList.add(new DurationMonitor());
    }

    private void report() {
        for (IPerformanceMonitor<?> iPerformanceMonitor : performanceList) {
            iPerformanceMonitor.report();
        }
    }

    @Override
    public void start() {
        // The first tick and each later one come 300000 ms apart, and the tick counter shown in
        // the debug log starts at 0.
        if (Utils.isMainProcess() && !startFlag) {
            //仅在主进程上报
            subscription = Observable.interval(POLLING_TIMING, POLLING_TIMING, TimeUnit.MILLISECONDS)
                    .doOnNext(aLong -> {
                        SaLogger.debug("PerformanceMonitorServiceImpl", "第" + aLong + "次上报");
                        report();
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
            startFlag = true;
        }
    }

    @Override
    public void stop() {
        if (Utils.isMainProcess() && subscription != null) {
            subscription.unsubscribe();
        }
    }
}
