/*
 * Measures how much of a scroll's wall time went beyond normal frame budgets and reports that
 * share as the scroll hitch ratio. addFrameCost and onFrameMetrics override FpsEvent hooks. The
 * first accumulates ideal and real frame time. The second can also bin per-stage frame durations
 * into histograms in the nested FrameMetricsAggregator on Android N and later. calculate derives
 * the ratio from the two sums, getExtraInfo adds hitch, frame, FPS, histogram and fragment
 * details, and convertToJson writes a single metric. Two static switches come from remote MetricX
 * config.
 */
package com.meituan.metrics.sampler.fps;

import android.app.Activity;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.FrameMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.meituan.android.common.metricx.config.MetricXConfigBean;
import com.meituan.android.common.metricx.config.MetricXConfigManager;
import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.JSONUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滚动场景的卡顿
 */
public class ScrollHitchEvent extends FpsEvent {

    /**
     * Sum of one normal frame duration per counted frame, meaning the time the frames would have
     * taken with no hitches.
     */
    private long scrollNormalFrameTime;

    /**
     * Sum of the real frame costs passed to addFrameCost; it is compared with
     * scrollNormalFrameTime in calculate.
     */
    private long scrollWallTime;

    private int frameCount;

    /**
     * Held weakly so the event does not keep the Activity alive; it is read only for fragment
     * names in getExtraInfo.
     */
    protected WeakReference<Activity> activityRef;

    /**
     * Null unless the device runs Android N or later and the switch was on when this event was
     * built.
     */
    private FrameMetricsAggregator frameMetricsAggregator;

    private static boolean frameMetricsAggregatorEnable;

    private static boolean crossEnable;

    static {
        // Registered once, when the class loads. Later config changes update both switches for
        // every instance, but frameMetricsAggregatorEnable only affects events constructed
        // afterwards.
        MetricXConfigManager.getInstance().register(new MetricXConfigManager.ConfigChangedListener() {

            @Override
            public void onConfigChanged(@NonNull MetricXConfigBean metricxConfigBean) {
                frameMetricsAggregatorEnable = metricxConfigBean.frameMetricsAggregatorEnable;
                crossEnable = metricxConfigBean.crossEnable;
            }
        });
    }

    public ScrollHitchEvent(String pageName, String url, int type, Activity activity) {
        super(pageName, url, type);
        this.activityRef = new WeakReference<>(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && frameMetricsAggregatorEnable) {
            // Tracks total, input, layout/measure, delay and deadline. Draw, sync, command and
            // swap get no histogram, so aggregate skips them through the mask.
            frameMetricsAggregator = new FrameMetricsAggregator(FrameMetricsAggregator.FLAG_TOTAL
                    | FrameMetricsAggregator.FLAG_INPUT
                    | FrameMetricsAggregator.FLAG_LAYOUT_MEASURE
                    | FrameMetricsAggregator.FLAG_DELAY
                    | FrameMetricsAggregator.FLAG_DEADLINE);
        }
    }

    /**
     * Names each histogram slot by its index and stores the whole map as its toString text, not as
     * nested JSON. Slots for untracked stages carry null values.
     */
    private void appendFrameMetrics(Map<String, Object> map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (frameMetricsAggregator != null) {
                SparseIntArray[] histogram = frameMetricsAggregator.getHistograms();
                if (histogram != null && histogram.length > 0) {
                    Map<String, SparseIntArray> subMap = new HashMap<>();
                    for (int i = 0; i < histogram.length; i++) {
                        switch (i) {
                            case FrameMetricsAggregator.INDEX_TOTAL:
                                subMap.put("total", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_INPUT:
                                subMap.put("input", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_LAYOUT_MEASURE:
                                subMap.put("layout_measure", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_DRAW:
                                subMap.put("draw", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_SYNC:
                                subMap.put("sync", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_COMMAND:
                                subMap.put("command", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_SWAP:
                                subMap.put("swap", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_DELAY:
                                subMap.put("delay", histogram[i]);
                                break;
                            case FrameMetricsAggregator.INDEX_DEADLINE:
                                subMap.put("deadline", histogram[i]);
                                break;
                            default:
                                break;
                        }
                    }
                    map.put("frameMetricsAggregator", subMap.toString());
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    void onFrameMetrics(FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        // Base handling runs first, then the same frame is binned into the histograms if an
        // aggregator exists.
        super.onFrameMetrics(frameMetrics, dropCountSinceLastInvocation);
        if (frameMetricsAggregator != null) {
            frameMetricsAggregator.aggregate(frameMetrics, dropCountSinceLastInvocation);
        }
    }

    @Override
    public void reset() {
        // Clears the scroll accumulators along with the base state so the next scroll starts from
        // zero.
        super.reset();
        scrollNormalFrameTime = 0;
        scrollWallTime = 0;
        frameCount = 0;
    }

    @Override
    public void convertToJson(JSONObject rootJson) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageName", getReportPageName());
        // Only the hitch ratio is sent, formatted with the shared value format and tagged with the
        // report page name; extra info is not part of this JSON.
        JSONObject eventJson = JSONUtils.buildMetric("mobile.fps.scroll.avg.v2.n", AbstractSampleEvent.valueFormat.format(getValue()), jsonObject, timestamp);
        array.put(eventJson);
        rootJson.put("metrics", array);
    }

    @Override
    void addFrameCost(long cost) {
        // Each frame adds one normal frame time to the ideal total but its actual cost to the wall
        // total, so any frame slower than normal widens the gap. Example: a 50 ms frame with a
        // 16.67 ms normal cost adds 16.67 ms to one sum and 50 ms to the other.
        scrollNormalFrameTime += normalFrameCostNanos;
        scrollWallTime += cost;
        frameCount++;
    }

    @Override
    public void calculate() {
        // After the base calculation, the ratio is 1 minus ideal over wall time, clamped at 0. Ten
        // frames at 16.67 ms ideal (166.7 ms) against 250 ms of wall time give 1 − 0.667 = 0.333.
        // With no frames both sums are 0, the float division yields NaN, Math.max keeps NaN, and
        // isValid then rejects it.
        super.calculate();
        // 卡顿时间占比
        scrollHitchRatio = Math.max(0, 1 - scrollNormalFrameTime * 1.0f / scrollWallTime);
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        Map<String, Object> map = super.getExtraInfo();
        // 卡顿相关指标
        map.put("slowTimeRatio", slowTimeRatio);
        map.put("scrollHitchRatio", scrollHitchRatio);
        map.put("criticalSlowTimeRatio", criticalSlowTimeRatio);
        map.put("scrollWallTime", scrollWallTime);
        map.put("scrollNormalFrameTime", scrollNormalFrameTime);

        // 帧数与正常帧耗时
        map.put("frameCountNew", frameCount);
        map.put("normalFrameCostNanos", normalFrameCostNanos);
        // Histograms are added only when the base class has counted at least one FrameMetrics
        // callback.
        if (frameMetricsCount > 0) {
            appendFrameMetrics(map);
        }

        //longestJankTime 计算
        double longestJankMs = Math.max(longestJankNanos / 1e9 / (1 / 60.0) - 1, 0);
        // The value above is the longest jank in 60 Hz frame intervals minus one, floored at 0,
        // not milliseconds: 50 ms gives 0.05 / 0.016667 = 3, minus 1 = 2.
        map.put("longestJankTime", longestJankMs);

        //minFPS 计算
        if (Double.compare(minFps, -1) > 0) {
            // A minFps above -1 means a minimum was recorded; otherwise the overall FPS is
            // reported as the minimum.
            map.put("minFPS", minFps);
        } else {
            map.put("minFPS", getFps());
        }

        //FPS 值计算
        map.put("fps", getFps());
        // The Activity may already have been collected, in which case no fragment data is added.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            // crossEnable picks the cross-fragment variants of both the names and the tags, each
            // built for the fps_scroll scene.
            String fragments = (crossEnable) ? AppUtils.getCrossFragmentNames(activity) : AppUtils.getFragmentNames(activity);
            Map<String, Object> fragmentAdditional = (crossEnable) ? AppUtils.getCrossFragmentTags(activity, "fps_scroll") : AppUtils.getFragmentTags(activity, "fps_scroll");
            if (fragments != null) {
                map.put("fragmentName", fragments);
            }
            // Fragment tags are merged last, so they replace any earlier key with the same name.
            if (fragmentAdditional != null && fragmentAdditional.size() > 0) {
                map.putAll(fragmentAdditional);
            }
        }
        return map;
    }

    @Override
    public String getType() {
        return "mobile.fps.scroll.avg.v2.n";
    }

    @Override
    public double getValue() {
        return scrollHitchRatio;
    }

    @Override
    public boolean isValid() {
        // calculate clamps the ratio to at least 0, so after it runs only a NaN ratio fails this
        // check.
        return scrollHitchRatio >= 0;
    }

    /**
     * Bins per-stage FrameMetrics durations into 10 ms histograms, one SparseIntArray per enabled
     * stage, keyed by the bucket floor in milliseconds. Each stage's flag is 1 shifted by its
     * index, so one index selects both the mask bit and the histogram slot.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    static class FrameMetricsAggregator {
        public static final int INDEX_TOTAL = 0;
        public static final int INDEX_INPUT = 1;
        public static final int INDEX_LAYOUT_MEASURE = 2;
        public static final int INDEX_DRAW = 3;
        public static final int INDEX_SYNC = 4;
        public static final int INDEX_COMMAND = 5;
        public static final int INDEX_SWAP = 6;
        public static final int INDEX_DELAY = 7;
        public static final int INDEX_DEADLINE = 8;

        private static final int MAX_INDEX = 8;

        public static final int FLAG_TOTAL = 1 << INDEX_TOTAL;
        public static final int FLAG_INPUT = 1 << INDEX_INPUT;
        public static final int FLAG_LAYOUT_MEASURE = 1 << INDEX_LAYOUT_MEASURE;
        public static final int FLAG_DRAW = 1 << INDEX_DRAW;
        public static final int FLAG_SYNC = 1 << INDEX_SYNC;
        public static final int FLAG_COMMAND = 1 << INDEX_COMMAND;
        public static final int FLAG_SWAP = 1 << INDEX_SWAP;
        public static final int FLAG_DELAY = 1 << INDEX_DELAY;
        public static final int FLAG_DEADLINE = 1 << INDEX_DEADLINE;

        public static final int FLAG_ALL =
                FLAG_TOTAL |
                        FLAG_INPUT |
                        FLAG_LAYOUT_MEASURE |
                        FLAG_DRAW |
                        FLAG_SYNC |
                        FLAG_COMMAND |
                        FLAG_SWAP |
                        FLAG_DELAY |
                        FLAG_DEADLINE;

        private SparseIntArray[] histograms = new SparseIntArray[MAX_INDEX + 1];

        private static final int BUCKET_NANOS = 10 * 1000 * 1000; // 10 millis

        private int enabledMask;

        public FrameMetricsAggregator() {
            this(FLAG_TOTAL);
        }

        /**
         * Allocates a histogram only for stages whose bit is set; the others stay null and
         * recordBucket ignores them.
         */
        public FrameMetricsAggregator(int flag) {
            enabledMask = flag;
            for (int i = 0; i <= MAX_INDEX; i++) {
                if (histograms[i] == null && (enabledMask & (1 << i)) != 0) {
                    histograms[i] = new SparseIntArray();
                }
            }
        }

        /**
         * Durations over one second are capped, then floored to a 10 ms bucket: 23.5 ms gives
         * 23_500_000 / 10_000_000 = 2, so key 20, and any capped value lands in key 1000. Negative
         * durations are dropped; each call adds one to its bucket's count.
         */
        void recordBucket(SparseIntArray histogram, long nanos) {
            if (histogram != null) {
                if (nanos > 1000 * 1000 * 1000) {
                    nanos = 1000 * 1000 * 1000;
                }
                int lower = (int) ((nanos / BUCKET_NANOS) * 10);
                if (nanos >= 0 && lower >= 0) {
                    histogram.put(lower, histogram.get(lower) + 1);
                }
            }
        }

        /**
         * Each enabled stage reads its own duration from the FrameMetrics and records it into the
         * matching histogram.
         */
        public void aggregate(FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
            if ((enabledMask & FLAG_TOTAL) != 0) {
                recordBucket(histograms[INDEX_TOTAL], frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION));
            }
            if ((enabledMask & FLAG_INPUT) != 0) {
                recordBucket(histograms[INDEX_INPUT], frameMetrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION));
            }
            if ((enabledMask & FLAG_LAYOUT_MEASURE) != 0) {
                recordBucket(histograms[INDEX_LAYOUT_MEASURE], frameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION));
            }
            if ((enabledMask & FLAG_DRAW) != 0) {
                recordBucket(histograms[INDEX_DRAW], frameMetrics.getMetric(FrameMetrics.DRAW_DURATION));
            }
            if ((enabledMask & FLAG_SYNC) != 0) {
                recordBucket(histograms[INDEX_SYNC], frameMetrics.getMetric(FrameMetrics.SYNC_DURATION));
            }
            if ((enabledMask & FLAG_SWAP) != 0) {
                recordBucket(histograms[INDEX_SWAP], frameMetrics.getMetric(FrameMetrics.SWAP_BUFFERS_DURATION));
            }
            if ((enabledMask & FLAG_COMMAND) != 0) {
                recordBucket(histograms[INDEX_COMMAND], frameMetrics.getMetric(FrameMetrics.COMMAND_ISSUE_DURATION));
            }
            if ((enabledMask & FLAG_DELAY) != 0) {
                recordBucket(histograms[INDEX_DELAY], frameMetrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION));
            }
            if ((enabledMask & FLAG_DEADLINE) != 0) {
                recordBucket(histograms[INDEX_DEADLINE], frameMetrics.getMetric(FrameMetrics.DEADLINE));
            }
        }

        /**
         * Returns the live array, so a caller sees counts that keep growing as frames arrive.
         */
        public SparseIntArray[] getHistograms() {
            return histograms;
        }
    }
}
