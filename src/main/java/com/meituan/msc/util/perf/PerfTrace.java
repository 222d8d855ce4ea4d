/*
 * A static entry point to one process-wide PerfTracer. Every method forwards to that instance, so
 * events from all callers share one buffer, one lock and one flush. Use begin and end with the
 * same name for nested synchronous timing. Use span or elapsedSince when only a start time was
 * kept, and complete or asyncSpan when both start and duration are known.
 */
package com.meituan.msc.util.perf;

/**
 * 统计耗时的工具
 */
public class PerfTrace {

    /**
     * Initial capacity of the shared tracer's list, not a limit on how many events it holds.
     */
    private static final int CAPACITY = 1000;
    private static final PerfTracer TRACER = new PerfTracer(CAPACITY);

    private PerfTrace() {
        //no instance
    }

    /**
     * 记录一个耗时，开始时间传入<code>startNanos</code>，耗时为{@link System#nanoTime()}-<code>startNanos</code>。
     * 等效于{@link #asyncSpan(String, long, long)}
     */
    public static TraceEvent span(String name, long startNanos) {
        return TRACER.span(name, startNanos);
    }

    /**
     * 记录一个耗时，开始时间传入<code>startNanos</code>，耗时传入<code>durationNanos</code>
     */
    public static TraceEvent asyncSpan(String name, long startNanos, long durationNanos) {
        return TRACER.asyncSpan(name, startNanos, durationNanos);
    }

    /**
     * 同步记录开始
     */
    public static TraceEvent begin(String name) {
        return TRACER.begin(name);
    }

    /**
     * 返回当前{@link System#nanoTime()}，用于辅助计时
     */
    public static long now() {
        return System.nanoTime();
    }

    /**
     * 返回一个同步的耗时事件
     *
     * @param name      事件名称
     * @param startNano 起始时间纳秒值
     * @return 事件对象
     */
    public static TraceEvent elapsedSince(String name, long startNano) {
        return TRACER.elapsedSince(name, startNano);
    }

    /**
     * 创建并保存一个完成的事件
     *
     * @param name          事件名称
     * @param startNanoTime 起始时间
     * @param durationNano  耗时
     */
    public static TraceEvent complete(String name, long startNanoTime, long durationNano) {
        return TRACER.complete(name, startNanoTime, durationNano);
    }

    /**
     * 同步记录结束，与{@link #begin(String)}配对使用
     */
    public static TraceEvent end(String name) {
        return TRACER.end(name);
    }

    /**
     * flush保存的耗时记录并清空，等同于{@link #flushAsync(boolean)}传入<code>true</code>
     */
    public static void flush() {
        TRACER.flush();
    }

    /**
     * 异步地flush保存的耗时记录，reporter将在后台线程中被调用执行
     *
     * @param clear 是否清空已经上报的事件
     */
    public static void flushAsync(boolean clear) {
        TRACER.flushAsync(clear);
    }

    /**
     * Totals the time of every buffered event with this name, including events already logged by a
     * flush with clear set to false.
     */
    public static PerfTracer.SpendTimeSummaryInfo summarize(String string) {
        return TRACER.summarize(string);
    }

    /**
     * Records a zero-duration marker, which summarize does not count.
     */
    public static TraceEvent instant(String name) {
        return TRACER.instant(name);
    }
}
