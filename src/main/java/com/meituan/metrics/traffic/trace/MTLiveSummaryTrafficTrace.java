/*
 * Keeps a summary of traffic whose detail category is "mtlive". When reporting is enabled by
 * remote Horn config, each live record also goes through a chain of strategies: a threshold
 * strategy first, then a duration strategy. The request, record list and traffic unit live across
 * calls until a strategy's handle returns true, and then reset discards them so the next record
 * starts a fresh chain.
 */
package com.meituan.metrics.traffic.trace;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.mtlive.LiveStrategyRequest;
import com.meituan.metrics.traffic.mtlive.MTLiveStatDurationStrategy;
import com.meituan.metrics.traffic.mtlive.MTLiveStatThresholdStrategy;
import com.meituan.metrics.util.BasicTrafficUnit;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MTLiveSummaryTrafficTrace extends SummaryTrafficTrace {

    private static final String TAG = "MTLiveSummaryTrafficTrace";
    /**
     * Horn key whose JSON value sets the report switch and the strategy thresholds read in
     * updateConfig.
     */
    private static final String LIVE_CONFIG_KEY = "metrics_enalbe_live_config";

    /**
     * Built lazily on the first live record and dropped again by reset.
     */
    private LiveStrategyRequest request;

    private BasicTrafficUnit trafficUnit = new BasicTrafficUnit();

    /**
     * The same list instance is given to every LiveStrategyRequest. A copy-on-write list lets it
     * be read while records are added.
     */
    private final CopyOnWriteArrayList<TrafficRecord.MTLive> liveRecords = new CopyOnWriteArrayList<>();
    private MTLiveStatThresholdStrategy thresholdStrategy = null;

    private boolean liveReportEnabled = false;
    /**
     * These defaults match the optLong fallbacks in updateConfig, so a key missing from new config
     * returns to the default instead of keeping an earlier value.
     */
    private long watchLiveDuration = 3600000L;
    private long watchTotalLiveStat = 0;
    private long bgStatThreshold = 52428800L;

    private long totalStatThreshold = 104857600L;


    public MTLiveSummaryTrafficTrace() {
        super("mtliveSummary");
        // Config is applied only when Horn reports a change.
        Horn.register(LIVE_CONFIG_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean changed, String s) {
                if (changed) {
                    updateConfig(s);
                }
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void onMtLiveRecord(@NonNull TrafficRecord trafficRecord) {
        TrafficRecord.MTLive mtLive = trafficRecord.getMtLive();
        if (mtLive == null) {
            Log.d(TAG, "onTrafficInterceptedInner mtLive is null");
            return;
        }
        try {
            evaluateStrategy(trafficRecord, mtLive);
        } catch (Throwable th) {
            Log.e(TAG, th.getMessage());
        }
    }

    @SuppressLint("LongLogTag")
    private void reset() {
        try {
            this.trafficUnit = new BasicTrafficUnit();
            this.request.clear();
            this.thresholdStrategy = null;
            this.request = null;
            this.liveRecords.clear();
        } catch (Throwable th) {
            Log.e(TAG, th.getMessage());
        }
    }

    @SuppressLint("LongLogTag")
    private void updateConfig(String config) {
        // Empty config leaves the current settings as they are. Bad JSON is logged, and fields
        // already assigned before the failure keep their new values.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            final JSONObject configObj = new JSONObject(config);
            liveReportEnabled = configObj.optBoolean("live_enable_report", false);
            watchLiveDuration = configObj.optLong("watch_live_duration", 3600000L);
            watchTotalLiveStat = configObj.optLong("watch_total_live_stat", 0);
            bgStatThreshold = configObj.optLong("bg_stat", 52428800L);
            totalStatThreshold = configObj.optLong("total_stat", 104857600L);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @SuppressLint("LongLogTag")
    private void evaluateStrategy(@NonNull TrafficRecord trafficRecord, @NonNull TrafficRecord.MTLive mtLive) {
        try {
            // Thresholds and durations are read only when the chain is built, so a config change
            // takes effect only after the next reset.
            if (this.request == null || this.thresholdStrategy == null) {
                this.request = new LiveStrategyRequest(mtLive, trafficRecord, this.liveRecords, this.trafficUnit);

                this.thresholdStrategy = new MTLiveStatThresholdStrategy(bgStatThreshold, totalStatThreshold);

                final MTLiveStatDurationStrategy durationStrategy = new MTLiveStatDurationStrategy(watchLiveDuration, watchTotalLiveStat);
                this.thresholdStrategy.setNextHandler(durationStrategy);
            } else {
                // A reused request is pointed at the current record and live entry. The list and
                // unit are the same shared instances unless reset has replaced the unit.
                this.request.setLive(mtLive);
                this.request.setRecord(trafficRecord);
                this.request.setLives(this.liveRecords);
                this.request.setUnit(this.trafficUnit);
            }
            // A true result from the chain ends the current accumulation.
            if (this.thresholdStrategy.handle(this.request)) {
                reset();
            }
        } catch (Throwable th) {
            Log.e(TAG, th.getMessage());
        }
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord trafficRecord, int i) {
        if (trafficRecord == null || trafficRecord.getDetail() == null) {
            return;
        }

        // Other categories are ignored. Live records go into the summary whether or not strategy
        // reporting is enabled.
        if (TextUtils.equals("mtlive", trafficRecord.getDetail().category)) {
            if (liveReportEnabled) {
                onMtLiveRecord(trafficRecord);
            }
            super.onTrafficIntercepted(trafficRecord, i);
        }
    }


}
