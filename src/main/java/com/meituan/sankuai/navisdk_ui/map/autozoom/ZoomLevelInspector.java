/*
 * Watches the zoom levels applied during navigation for rapid up-and-down swings and reports them.
 * inspect records each level, with its location and guide model, in a time window and trims
 * entries older than the configured check time. At most once per second it runs checkFluctuation,
 * which looks for a peak and a valley that each exceed the configured level difference. When both
 * exist, it marks them in the debugger, hands a copy of the window to a background report task and
 * clears all state. A change of guide model hash also clears state, and samples in the first two
 * seconds after creation are ignored.
 */
package com.meituan.sankuai.navisdk_ui.map.autozoom;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.infrastructure.TaskDispatcher;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  注释： 检查视图层级是否在短时间内多次跳变，用于平滑功能的后台校验
 */
public class ZoomLevelInspector {

    /**
     * One window entry. Besides the zoom level and time, it keeps the position, the model's level
     * range and the last guide point as "lat,lng" text for the report.
     */
    static class ZoomInfo {
        // 序列化键名与上报数据保持一致
        @SerializedName("c")
        public int type;
        @SerializedName("a")
        public float zoomLevel;
        @SerializedName("b")
        public long timestamp;
        @SerializedName("d")
        public String locationText;
        @SerializedName("e")
        public String pointLocationText;
        @SerializedName("f")
        public String levelRangeText;

        /**
         * Needs a non-null location and newModel, since both are read directly. pointLocationText
         * stays empty when the model has no last point.
         */
        public ZoomInfo(float zoomLevel, long timestamp, NaviLocation location, LevelGuideModel newModel) {
            this.type = 0;
            this.locationText = "";
            this.pointLocationText = "";
            this.levelRangeText = "";
            this.zoomLevel = zoomLevel;
            this.timestamp = timestamp;
            type = newModel.mType;
            locationText = location.latitude + "," + location.longitude;
            levelRangeText = newModel.mMinLevel + "," + newModel.mMaxLevel;
            final NaviPoint arrayElement = ListUtils.getLastArrayElement(newModel.mPoints);
            if (arrayElement != null) {
                pointLocationText = arrayElement.getTbtLatLng().getLatitude() + "," + arrayElement.getTbtLatLng().getLongitude();
            }
        }

        /**
         * Parses locationText back into coordinates, relying on the "lat,lng" format written by
         * the constructor.
         */
        public LatLng toLatLng() {
            final String[] latlngArray = locationText.split(",");
            return new LatLng(Double.parseDouble(latlngArray[0]), Double.parseDouble(latlngArray[1]));
        }
    }

    private static final String LOG_TAG = "ZoomLevelInspector";
    /**
     * Minimum gap between fluctuation scans; samples that arrive in between are still recorded.
     */
    private static final int INSPECT_INTERVAL_MS = 1000;
    /**
     * Time after construction during which samples and level-change times are ignored.
     */
    private static final int STARTUP_DELAY_MS = 2000;

    /**
     * Time of the last scan. It is 0 after a reset, so the next sample past the startup delay is
     * scanned at once.
     */
    private long lastInspectTimeMs;

    /**
     * Holds samples in arrival order, oldest first, which the trimming loop in inspect relies on.
     */
    private final List<ZoomInfo> zoomInfos = new LinkedList<>();

    /**
     * Set by setLastLevelChangeTime. It is 0 after a reset, which keeps the extreme-small flag
     * false until a new time is set.
     */
    private long lastLevelChangeTimeMs = 0;

    /**
     * Hash of the guide model the window belongs to; empty means no model has been seen since the
     * last reset.
     */
    private String modelMd5 = "";
    private String traceId = "";

    private final Gson gson = new Gson();

    private boolean featureEnabled = false;
    private final Context context;

    private final long createdTimeMs;

    public ZoomLevelInspector(Context context) {
        lastInspectTimeMs = 0;
        this.context = context;
        this.createdTimeMs = System.currentTimeMillis();

        featureEnabled = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_33);

        reset();
    }
    public void reset(){
        lastInspectTimeMs = 0;
        zoomInfos.clear();
        lastLevelChangeTimeMs = 0;
        modelMd5 = "";
        traceId = "";
    }
    /**
     * The model hash check and reset come before the sample is added, so a new model starts with
     * an empty window. Trimming comes before the one-second throttle, so the window stays bounded
     * even when no scan runs. Any exception, including a null location reaching ZoomInfo, is
     * caught and sent to statistics.
     */
    public void inspect(float currentZoomLevel, NaviLocation location, LevelGuideModel model) {
        try{
            if (!UIAbbr.getBusinessConfig().mt_navi_auto_zoom_fluctuation_enable) {
                return;
            }

            if (model == null) {
                return;
            }

            // A differing hash clears the window and the stored hash, and the next step then
            // stores the new hash.
            final boolean modelChange2 = !TextUtils.isEmpty(modelMd5) && !TextUtils.equals(modelMd5, model.mMd5);
            if (modelChange2) {
                reset();
            }

            if (TextUtils.isEmpty(modelMd5)) {
                modelMd5 = model.mMd5;
            }

            if (TextUtils.isEmpty(traceId)) {
                NaviPath currPath = Navigator.getInstance().getCurrentPath();
                if (currPath != null) {
                    // Filled on the first sample that has a current path after each reset, then
                    // kept until the next reset.
                    traceId = currPath.routePlanResult.getTraceInfo().getTraceId();
                }
            }

            final long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - createdTimeMs <= STARTUP_DELAY_MS) {
                return;
            }

            ZoomInfo newInfo = new ZoomInfo(currentZoomLevel, currentTimeMillis, location, model);
            zoomInfos.add(newInfo);

            final int removeZoomIndex = 0;
            // The newest entry has age 0, so with a non-negative check time the loop stops before
            // emptying the list.
            while (currentTimeMillis - ListUtils.getFirstElement(zoomInfos).timestamp > UIAbbr.getBusinessConfig().mt_navi_auto_zoom_fluctuation_check_time) {
                ListUtils.removeAt(zoomInfos, removeZoomIndex);
            }

            long interval = currentTimeMillis - lastInspectTimeMs;
            if (interval < INSPECT_INTERVAL_MS) {
                return;
            }

            lastInspectTimeMs = currentTimeMillis;

            checkFluctuation();
        }catch (Exception e){
            Statistic.newEntity().monitor(getClass(), "inspect", ErrorStatistic.messageOf(e));
        }
    }

    /**
     * Builds, for each sample, the max and min of all earlier levels ([0],[1]) in a forward pass
     * and of all later levels ([2],[3]) in a backward pass. A sample is convex when it exceeds
     * both the earlier and the later minimum by more than the spacing, and concave when both
     * maxima exceed it by more. With spacing 1 and levels 15, 17, 15, 13, 15, index 1 is convex
     * (17 − 15 = 2, 17 − 13 = 4) and index 3 is concave (17 − 13 = 4, 15 − 13 = 2), so a report is
     * sent.
     */
    private void checkFluctuation() {

        // 每个点之前的最大/最小层级([0]/[1])与之后的最大/最小层级([2]/[3])
        final List<Float[]> inverts = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(zoomInfos); i++) {
            Float[] fluctuation;

            if (i == 0) {
                // These seeds make the differences negative at the ends, so for positive zoom
                // levels and a non-negative spacing, neither the first nor the last sample is ever
                // marked.
                fluctuation = new Float[]{Float.MIN_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MAX_VALUE};
                inverts.add(fluctuation);
                continue;
            }

            fluctuation = new Float[4];

            fluctuation[0] = Math.max(zoomInfos.get(i - 1).zoomLevel, inverts.get(i - 1)[0]);
            fluctuation[1] = Math.min(zoomInfos.get(i - 1).zoomLevel, inverts.get(i - 1)[1]);

            inverts.add(fluctuation);
        }

        final int lastIndex = ListUtils.listSize(zoomInfos) - 1;
        for (int i = lastIndex; i >= 0; i--) {

            final Float[] fluctuation = inverts.get(i);

            if (i == lastIndex) {
                fluctuation[2] = Float.MIN_VALUE;
                fluctuation[3] = Float.MAX_VALUE;
                continue;
            }

            fluctuation[2] = Math.max(zoomInfos.get(i + 1).zoomLevel, inverts.get(i + 1)[2]);
            fluctuation[3] = Math.min(zoomInfos.get(i + 1).zoomLevel, inverts.get(i + 1)[3]);
        }

        float spacing = UIAbbr.getBusinessConfig().mt_navi_auto_zoom_fluctuation_level_diff;

        boolean anyConvex = false;
        boolean anyConcave = false;

        final int inverListSize = ListUtils.listSize(inverts);
        for (int i = 0; i < inverListSize; i++) {
            final Float[] fluctuation = inverts.get(i);
            final float thisLevel = zoomInfos.get(i).zoomLevel;

            if (thisLevel - fluctuation[1] > spacing && thisLevel - fluctuation[3] > spacing) {
                final LatLng latlng = zoomInfos.get(i).toLatLng();
                Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_AUTO_CONVEX, -1, latlng, featureEnabled);
                anyConvex = true;
            }

            if (fluctuation[0] - thisLevel > spacing && fluctuation[2] - thisLevel > spacing) {
                final LatLng latlng = zoomInfos.get(i).toLatLng();
                Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_AUTO_CONCAVE, -1, latlng, featureEnabled);
                anyConcave = true;
            }

            // Stops scanning once both kinds have been seen.
            if (anyConvex && anyConcave) {
                break;
            }
        }

        if (anyConvex && anyConcave) {
            // True when the last recorded level change falls within one check window before this
            // scan.
            final boolean smallOne = (lastInspectTimeMs - lastLevelChangeTimeMs <= UIAbbr.getBusinessConfig().mt_navi_auto_zoom_fluctuation_check_time);
            final boolean extremeSmall = smallOne;
            final String routeId = modelMd5;
            final String traceId = this.traceId;
            // The copy is needed because reset below clears zoomInfos before the background task
            // runs.
            final List<ZoomInfo> zoomInfoCopy = new LinkedList<ZoomInfo>(zoomInfos);
            TaskDispatcher.createTask().execute(new Runnable() {
                @Override
                public void run() {
                    reportFluctuation(extremeSmall, routeId, traceId, zoomInfoCopy);
                }
            });

            reset();
        }
    }

    /**
     * Serializes the flag, model hash, trace id and samples to JSON, with sample fields under
     * their short serialized names. It sends the same string to the Raptor metric and to the
     * statistic log.
     */
    private void reportFluctuation(boolean smallOne, String modelMd5, String traceId, List<ZoomInfo> zoomInfos) {
        Map<String, Object> map = new HashMap<>();
        map.put("isExtremeSmall", smallOne ? 1 : 0);
        map.put("routeId", modelMd5);
        map.put("traceId", traceId);
        map.put("zoomInfo", zoomInfos);

        String infoJson = gson.toJson(map);

        Map<String, String> label = new HashMap<>();
        label.put("info", infoJson);

        NaviRaptor.getInstance().reportWithParams("mt_navi_auto_zoom_level_fluctuation", label, null);

        Statistic.ofString("ZoomReport", infoJson).putInt("mtnavi_" + LOG_TAG, 1);
    }

    /**
     * Calls during the startup delay are dropped, matching the delay that inspect applies to
     * samples.
     */
    public void setLastLevelChangeTime(long lastLevelChangeTime) {
        final long now = System.currentTimeMillis();
        if (now - createdTimeMs <= STARTUP_DELAY_MS) {
            return;
        }

        this.lastLevelChangeTimeMs = lastLevelChangeTime;
    }
}
