/*
 * Strategy that folds each traffic record into running totals and then checks whether mobile usage
 * across all tracked lives has grown too large. checkStrategy first adds the record's bytes to the
 * unit according to network type and app state. It then either updates the matching live already
 * in the list (mobile bytes, end time, duration) or appends a new one. Last, checkLives sums the
 * list and writes the result. The request's list and unit are changed in place, so the caller's
 * shared state changes even when nothing matches.
 */
package com.meituan.metrics.traffic.mtlive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.util.BasicTrafficUnit;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.NetWorkUtils;

import java.util.List;

public class MTLiveStatThresholdStrategy extends CommonStrategyHandler {

    private long bgThreshold;
    private long totalThreshold;

    public MTLiveStatThresholdStrategy(long bgThreshold, long totalThreshold) {
        this.bgThreshold = bgThreshold;
        this.totalThreshold = totalThreshold;
    }

    @SuppressLint("LongLogTag")
    private long accumulateTraffic(@NonNull TrafficRecord trafficRecord, @NonNull BasicTrafficUnit item) {
        item.rxBytes += trafficRecord.rxBytes;
        item.txBytes += trafficRecord.txBytes;
        long record = trafficRecord.rxBytes + trafficRecord.txBytes;
        item.total += record;
        boolean wifi = NetWorkUtils.isWifiConnected(Metrics.getInstance().getContext());
        if (wifi) {
            item.wifiBytes += record;
        } else {
            item.mobileBytes += record;
        }
        if (AppBus.getInstance().isForeground()) {
            item.foregroundBytes += record;
        } else {
            item.backgroundBytes += record;
        }
        return record;
    }

    /**
     * Sums the mobile bytes of every live that has a stream URL. Later matches overwrite earlier
     * ones, so when both limits are crossed the total reason wins. Example with 50 MB and 100 MB
     * limits: lives of 30 MB bg plus 40 MB fg and 30 MB bg plus 10 MB fg give 60 MB background and
     * 110 MB total, so the reason is TOTAL_NETSTAT with value 110 MB.
     */
    private boolean checkLives(@NonNull LiveStrategyRequest request, @NonNull List<TrafficRecord.MTLive> mtLives) {
        if (CollectionUtils.isEmpty(mtLives)) {
            if (KiteFly.debug) {
                Log.d(TAG, "mtLives is empty");
            }
            return false;
        }
        if (request.outPutRequest == null) {
            if (KiteFly.debug) {
                Log.d(TAG, "mOutPutRequest is null");
            }
            return false;
        }
        long statForBg = 0;
        long statMax = 0;
        for (TrafficRecord.MTLive live : mtLives) {
            if (live != null && !TextUtils.isEmpty(live.streamUrl)) {
                statForBg += live.mobileBackgroundTotal;
                statMax += live.mobileBackgroundTotal + live.mobileForegroundTotal;
                // The comparison is strictly greater than, so a sum equal to the threshold does
                // not match.
                if (statForBg > bgThreshold) {
                    request.outPutRequest.reason = IStrategyHandler.BG_NETSTAT_TYPE;
                    request.outPutRequest.mobileTotal = statForBg;
                    request.outPutRequest.value = statForBg;
                    if (KiteFly.debug) {
                        Log.d(TAG, "statForBg:" + statForBg + "record.statMobileTotalMaxForBg:");
                    }
                }
                if (statMax > totalThreshold) {
                    request.outPutRequest.reason = IStrategyHandler.TOTAL_NETSTAT_TYPE;
                    request.outPutRequest.mobileTotal = statMax;
                    request.outPutRequest.value = statMax;
                    if (KiteFly.debug) {
                        Log.d(TAG, "statMax:" + statMax + "record.statMobileTotalMax: ");
                    }
                }
            }
        }
        // reason is never reset here, so a reason already set on the request also counts as a
        // match.
        return !TextUtils.isEmpty(request.outPutRequest.reason);
    }

    @Override
    @SuppressLint("LongLogTag")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean checkStrategy(@NonNull LiveStrategyRequest request) {
        TrafficRecord record = request.getRecord();
        BasicTrafficUnit unit = request.getUnit();
        TrafficRecord.MTLive live = request.getLive();
        List<TrafficRecord.MTLive> currentLives = request.getLives();
        Context context = Metrics.getInstance().getContext();
        if (record == null || live == null || currentLives == null || unit == null || context == null) {
            if (KiteFly.debug) {
                Log.d(TAG, "handleStrategyRequest is null");
            }
            return false;
        }

        // Bytes of this record, reused below as the increment for the live's mobile totals.
        long record2 = accumulateTraffic(record, unit);
        // The lookup relies on MTLive.equals, and the element stored in the list is updated, not
        // the incoming one.
        if (currentLives.contains(live)) {
            TrafficRecord.MTLive mtLiveLocal = null;
            for (TrafficRecord.MTLive mtLiveLocalTmp : currentLives) {
                if (mtLiveLocalTmp != null && mtLiveLocalTmp.equals(live)) {
                    mtLiveLocal = mtLiveLocalTmp;
                    break;
                }
            }
            if (mtLiveLocal == null) {
                if (KiteFly.debug) {
                    Log.d(TAG, "mtLiveLocal is null");
                }
                return false;
            }
            // 是移动网络，开始累计流量
            boolean wifi = NetWorkUtils.isWifiConnected(context);
            // Wi-Fi traffic is counted in the unit but is never added to a live's mobile totals.
            if (!wifi) {
                if (AppBus.getInstance().isForeground()) {
                    mtLiveLocal.mobileForegroundTotal += record2;
                } else {
                    mtLiveLocal.mobileBackgroundTotal += record2;
                }
            }
            mtLiveLocal.endTime = System.currentTimeMillis();
            // Duration runs from the first sample of this live up to now.
            mtLiveLocal.duration = mtLiveLocal.endTime - mtLiveLocal.startTime;
        } else {
            // First sample of a stream: the clock starts now and its descriptive fields are
            // copied; duration keeps its initial value until a later sample updates it.
            TrafficRecord.MTLive mtLiveNew = new TrafficRecord.MTLive();
            mtLiveNew.startTime = System.currentTimeMillis();
            mtLiveNew.rate = live.rate;
            mtLiveNew.streamUrl = live.streamUrl;
            mtLiveNew.liveType = live.liveType;
            mtLiveNew.resolution = live.resolution;
            boolean wifi = NetWorkUtils.isWifiConnected(context);
            if (!wifi) {
                if (AppBus.getInstance().isForeground()) {
                    mtLiveNew.mobileForegroundTotal = record2;
                } else {
                    mtLiveNew.mobileBackgroundTotal = record2;
                }
            }
            currentLives.add(mtLiveNew);
        }
        return checkLives(request, currentLives);
    }

}
