/*
 * Holds TraceEvent wrappers around PerfEvents in a locked list and logs them as JSON on a
 * background executor. Each recording method builds a PerfEvent on the caller's thread and appends
 * it through addTraceEvent. It returns the wrapper, so callers can chain args, ids or timestamps
 * before a flush. A flush takes a copy of the list under the lock and logs each event whose
 * reported flag is still false, so keeping events with clear set to false does not log them again.
 * summarize walks the same list to total the time spent under one name.
 */
package com.meituan.msc.util.perf;

import com.meituan.msc.modules.reporter.MSCLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 统计耗时的工具
 */
public class PerfTracer {
    private static final int DEFAULT_CAPACITY = 500;

    /**
     * Category set on events from span and asyncSpan, marking them as measured from a start passed
     * in rather than by begin and end.
     */
    private static final String ASYNC_CATEGORY = "async";

    /**
     * Result of summarize: total nanoseconds and the number of measured spans for one name.
     */
    public static class SpendTimeSummaryInfo {
        public long totalNanos;
        public long count;
    }

    private final Object lock = new Object();

    private final ArrayList<TraceEvent> events;

    public PerfTracer() {
        this(DEFAULT_CAPACITY);
    }

    public PerfTracer(int capacity) {
        this.events = new ArrayList<>(capacity);
    }

    /**
     * Returns the same object it stores, so changes made through the returned wrapper appear when
     * the event is later flushed.
     */
    protected <T extends TraceEvent> T addTraceEvent(T traceEvent) {
        synchronized (lock) {
            events.add(traceEvent);
        }
        return traceEvent;
    }

    /**
     * 记录一个耗时，开始时间传入<code>startNanos</code>，耗时为{@link System#nanoTime()}-<code>startNanos</code>。
     * 等效于{@link #asyncSpan(String, long, long)}
     */
    public TraceEvent span(String name, long startNanos) {
        // The duration is taken at call time: startNanos 100 with nanoTime 350 records a 250 ns
        // span starting at 100.
        return asyncSpan(name, startNanos, System.nanoTime() - startNanos);
    }

    /**
     * 记录一个耗时，开始时间传入<code>startNanos</code>，耗时传入<code>durationNanos</code>
     */
    public TraceEvent asyncSpan(String name, long startNanos, long durationNanos) {
        TraceEvent event = complete(name, startNanos, durationNanos);
        event.addCategory(ASYNC_CATEGORY);
        return event;
    }

    /**
     * 同步记录开始
     */
    public TraceEvent begin(String name) {
        return addTraceEvent(new TraceEvent(new PerfEvent(name, PerfEventPhase.PHASE_BEGIN,
                System.nanoTime(), 0)));
    }

    /**
     * 返回当前{@link System#nanoTime()}，用于辅助计时
     */
    public long now() {
        return System.nanoTime();
    }

    /**
     * 返回一个同步的耗时事件
     *
     * @param name      事件名称
     * @param startNano 起始时间纳秒值
     * @return 事件对象
     */
    public TraceEvent elapsedSince(String name, long startNano) {
        long dur = System.nanoTime() - startNano;
        return complete(name, startNano, dur);
    }

    /**
     * 创建并保存一个完成的事件
     *
     * @param name          事件名称
     * @param startNanoTime 起始时间
     * @param durationNano  耗时
     */
    public TraceEvent complete(String name, long startNanoTime, long durationNano) {
        return addTraceEvent(new TraceEvent(new PerfEvent(name, PerfEventPhase.PHASE_COMPLETE,
                startNanoTime, durationNano)));
    }

    /**
     * 同步记录结束，与{@link #begin(String)}配对使用
     */
    public TraceEvent end(String name) {
        TraceEvent traceEvent = new TraceEvent(new PerfEvent(name, PerfEventPhase.PHASE_END,
                System.nanoTime(), 0));

        return addTraceEvent(traceEvent);
    }

    /**
     * flush保存的耗时记录并清空，等同于{@link #flushAsync(boolean)}传入<code>true</code>
     */
    public void flush() {
        flushAsync(true);
    }


    /**
     * 异步地flush保存的耗时记录，reporter将在后台线程中被调用执行
     *
     * @param clear 是否清空已经上报的事件。已经flush的数据不会被重复上报
     */
    public void flushAsync(final boolean clear) {
        // Returns without queuing a task when the list is empty, so flushing an empty tracer
        // schedules nothing.
        if (events.isEmpty()) {
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                reportEvents(clear);
            }
        });
    }

    protected void reportEvents(boolean clear) {
        List<TraceEvent> cloneEvents;
        synchronized (lock) {
            // 复制一份缓存，以免耗时操作发生在锁内
            cloneEvents = (List<TraceEvent>) events.clone();
            // With clear false the events stay for summarize and for later flushes; the reported
            // flag below keeps them from being logged a second time.
            if (clear) {
                events.clear();
            }
        }
        for (TraceEvent event : cloneEvents) {
            if (!event.isReported()) {
                reportEvent(event.getEvent());
                // The wrapper, not the list, records that it was logged, which lets a later
                // non-clearing flush skip it.
                event.setReported(true);
            }
        }
    }

    protected void reportEvent(PerfEvent event) {
        MSCLog.info("perf", event.toJson());
    }


    /**
     * Defaults to the recorder's single-thread executor; subclasses may supply another one.
     */
    protected ExecutorService getExecutor() {
        return PerfEventRecorder.getExecutor();
    }

    public SpendTimeSummaryInfo summarize(String name) {
        List<TraceEvent> cloneEvents;
        synchronized (lock) {
            // 复制一份缓存，以免耗时操作发生在锁内
            cloneEvents = (List<TraceEvent>) events.clone();
        }
        final SpendTimeSummaryInfo summaryInfo = new SpendTimeSummaryInfo();

        long totalNanos = 0;

        // A stack pairs each END with the most recent unmatched BEGIN of this name. For example,
        // BEGIN at 100, BEGIN at 150, END at 170 and END at 300 give 20 + 200 = 220 ns and a count
        // of 2.
        final LinkedList<TraceEvent> stack = new LinkedList<>();
        long count = 0;
        // Events are scanned in the order they were added. INSTANT and any other phase fall
        // through the switch and change nothing.
        for (TraceEvent cloneEvent : cloneEvents) {
            if (!name.equals(cloneEvent.event.name)) {
                continue;
            }

            switch (cloneEvent.event.phase) {
                case PerfEventPhase.PHASE_BEGIN:
                    stack.push(cloneEvent);
                    break;
                case PerfEventPhase.PHASE_END:
                    totalNanos += cloneEvent.event.timestamp - stack.pop().event.timestamp;
                    count++;
                    break;
                case PerfEventPhase.PHASE_COMPLETE:
                    // Complete events add their stored duration directly, so results from span,
                    // asyncSpan and elapsedSince are counted as well.
                    totalNanos += cloneEvent.event.duration;
                    count++;
                    break;
            }
        }

        summaryInfo.count = count;
        summaryInfo.totalNanos = totalNanos;
        return summaryInfo;
    }

    public TraceEvent instant(String name) {
        return addTraceEvent(new TraceEvent(new PerfEvent(name, PerfEventPhase.PHASE_INSTANT,
                System.nanoTime())));
    }
}
