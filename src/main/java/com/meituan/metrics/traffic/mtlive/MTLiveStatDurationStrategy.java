/*
 * Strategy that passes when the tracked lives together reach both a playback-duration threshold
 * and a mobile-data threshold. It only reads the lives list and depends on durations and byte
 * totals being updated elsewhere, for example by the threshold strategy.
 */
package com.meituan.metrics.traffic.mtlive;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.util.BasicTrafficUnit;

import java.util.List;

public class MTLiveStatDurationStrategy extends CommonStrategyHandler {

    private long durationThreshold;
    private long bytesThreshold;

    public MTLiveStatDurationStrategy(long durationThreshold, long bytesThreshold) {
        this.durationThreshold = durationThreshold;
        this.bytesThreshold = bytesThreshold;
    }

    @Override
    protected boolean checkStrategy(@NonNull LiveStrategyRequest request) {
        TrafficRecord record = request.getRecord();
        BasicTrafficUnit unit = request.getUnit();
        TrafficRecord.MTLive live = request.getLive();
        List<TrafficRecord.MTLive> currentLives = request.getLives();
        Context context = Metrics.getInstance().getContext();
        // Any missing input, including an app context that has not been set yet, counts as no
        // match.
        if (record == null || live == null || currentLives == null || unit == null || context == null) {
            if (KiteFly.debug) {
                Log.d(IStrategyHandler.BG_NETSTAT_TYPE, "handleReuqestInner is null");
            }
            return false;
        }

        long durationSum = 0;
        long bytesSum = 0;
        for (TrafficRecord.MTLive mloveC : currentLives) {
            if (mloveC != null) {
                durationSum += mloveC.duration;
                bytesSum += mloveC.mobileBackgroundTotal + mloveC.mobileForegroundTotal;
            }
        }
        // Both limits are inclusive: with thresholds of one hour and 50 MB, a summed 3,600,000 ms
        // and exactly 52,428,800 bytes pass.
        if (durationSum >= durationThreshold && bytesSum >= bytesThreshold) {
            if (request.outPutRequest != null) {
                request.outPutRequest.reason = IStrategyHandler.DURATION_NETSTAT_TYPE;
                // value holds the duration threshold itself, not the summed duration, while
                // mobileTotal holds the summed mobile bytes.
                request.outPutRequest.value = durationThreshold;
                request.outPutRequest.mobileTotal = bytesSum;
            }
            return true;
        }
        return false;
    }
}
