/*
 * Collects CPU and memory readings for one sampling session and turns them into reports. recordCpu
 * and recordMem store the latest reading and add its value to a running average. sample() then
 * freezes the current pair into a timestamped item and clears it for the next tick. report() sends
 * the two averages as metric values. recordSampleData() hands the averages and every collected
 * item to NaviPerfFileManager to be written to disk and optionally uploaded.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance;

import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;

import java.util.ArrayList;
import java.util.List;

@Keep
public class NaviEvent {

    /**
     * Running averages over every reading passed to recordCpu and recordMem, not only the readings
     * that sample() captured.
     */
    private final AvgEvent avgCpu;
    private final AvgEvent avgMem;
    private final List<NaviEventItem> eventList;
    private static final String TAG = "NaviEvent";

    /**
     * Latest readings since the last sample(); null from each sample() until the next record call.
     */
    private NaviCpuEvent curCpu;
    private NaviMemEvent curMem;
    private com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager.PerformanceConfig performanceConfig;

    public NaviEvent(com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager.PerformanceConfig performanceConfig) {
        avgCpu = new AvgEvent();
        avgMem = new AvgEvent();
        eventList = new ArrayList<>();
        this.performanceConfig = performanceConfig;
    }

    /**
     * Besides being averaged, each CPU reading is logged at once together with the current
     * business tags.
     */
    public void recordCpu(NaviCpuEvent event) {
        curCpu = event;
        avgCpu.add(event.cpu);

        reportCPUUsageOnPage(curCpu);
    }

    private static void reportCPUUsageOnPage(NaviCpuEvent naviCpuEvent) {
        ArrayMap bizInfoTag = NaviRaptor.getInstance().buildReportParams();
        //记录当前导航运行页面的CPU使用率
        Statistic.ofString("mt_navi_cpu_usage_rate_on_page"
                , " curCpu:" + naviCpuEvent.cpu
                        + " bizInfoTag:" + bizInfoTag.toString()
        ).logWithLevel("mtnavi_" + TAG, 2);
    }


    public void recordMem(NaviMemEvent naviMemEvent) {
        curMem = naviMemEvent;
        avgMem.add(naviMemEvent.total);
    }

    public void report() {
        NaviRaptor.getInstance().reportValue("mt_navi_perf_cpu", (float) avgCpu.average());
        NaviRaptor.getInstance().reportValue("mt_navi_perf_mem", (float) avgMem.average());
    }

    /**
     * Items keep whatever readings arrived since the previous call, so an item holds a null cpu or
     * mem when that reading did not come in during the tick.
     */
    public void sample() {
        NaviEventItem item = new NaviEventItem(curCpu, curMem);
        eventList.add(item);
        curCpu = null;
        curMem = null;
    }

    /**
     * The list passed on is this object's own eventList, not a snapshot. Uploading all files is
     * requested only when a config exists and its reportAllToS3 flag is set.
     */
    public void recordSampleData() {
        NaviPerfFileManager.getInstance()
                .reportPerfDetail(new NaviPerfDetail(avgCpu.average(), avgMem.average(), eventList)
                        , performanceConfig != null && performanceConfig.reportAllToS3);
    }


    private static class AvgEvent {

        private int count = 0;
        private double sum = 0d;

        public void add(double value) {
            ++count;
            sum += value;
        }

        /**
         * With no values added this is 0.0 / 0.0, which in Java gives NaN rather than throwing.
         */
        public double average() {
            return sum / count;
        }
    }

    @Keep
    public static class NaviCpuEvent {

        public double cpu;
        public int core;
        public List<NaviCpuThread> threads;
    }

    @Keep
    public static class NaviCpuThread {
        public String name;
        public String originLine;
        public double cpu;
    }

    @Keep
    public static class NaviMemEvent {

        public double total;
        public double javaMem;
        public double nativeMem;
        public double stackMem;
        public double codeMem;
        public double graphicsMem;
        public double otherMem;
        public int threadCount;
        public int fdCount;
    }

    @Keep
    public static class NaviEventItem {

        /**
         * Set when the item is built, which is at sample() time, in milliseconds since the epoch.
         */
        public long timestamp = System.currentTimeMillis();
        public NaviCpuEvent cpu;
        public NaviMemEvent mem;

        NaviEventItem(NaviCpuEvent cpu, NaviMemEvent mem) {
            this.cpu = cpu;
            this.mem = mem;
        }
    }

    @Keep
    public static class NaviPerfDetail {

        public double avgCpu;
        public double avgMem;
        public List<NaviEventItem> eventList;

        public NaviPerfDetail(double avgCpu, double avgMem, List<NaviEventItem> eventList) {
            this.avgCpu = avgCpu;
            this.avgMem = avgMem;
            this.eventList = eventList;
        }
    }
}
