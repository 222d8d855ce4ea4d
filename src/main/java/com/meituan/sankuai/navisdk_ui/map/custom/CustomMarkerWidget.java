/*
 * Keeps the custom markers and AOI polygons added through the customisation interfaces and lays
 * the markers out on the map with collision avoidance. buildMarkerId and buildMarkerIds give each
 * config a per-type id and wrap it in a DoubleMarkerConfigInfo stored in allMarkers. Each location
 * update, throttled by drawDurationThreshold, runs refreshMarkers, which applies zoom and
 * distance, assigns order and z-index, sorts by z-index and then places markers one by one against
 * those already placed in that pass. AOIs are drawn as soon as they are added and kept until
 * selected or cleared; onDestroy removes everything from the map and resets the counters.
 */
package com.meituan.sankuai.navisdk_ui.map.custom;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk_ui.customisation.ICustomAoiWidget;
import com.meituan.sankuai.navisdk_ui.customisation.ICustomMarkerWidget;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.AoiDrawInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.DoubleMarkerConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerDealStrategy;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.sankuai.meituan.mapsdk.maps.MTMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 导航自定义marker及AOI处理逻辑，管理其生命周期<br/>
 * 所有marker按优先级排序后依次放置，放置时与已放置的marker进行避让，决定添加还是拒绝 <br/>
 */
public class CustomMarkerWidget extends BaseNaviAgent implements ICustomMarkerWidget, ICustomAoiWidget, IDefaultCustomAbleWidget {
    /**
     * AOI id的自增序号
     */
    private int markerSeq;
    /**
     * Latest location from onLocationUpdate; distances are only recomputed while it is non-null.
     */
    private NaviLocation lastLocation;
    /**
     * 所有的marker集合，并不是一定都要显示，为了维护优先级，也统一收集起来，包含hidden状态的marker
     */
    private final List<DoubleMarkerConfigInfo> allMarkers = new ArrayList<>();

    /**
     * 本次布局中已放置的marker集合
     */
    private final List<DoubleMarkerConfigInfo> visibleMarkers = new ArrayList<>();

    /**
     * key=marker类型标签, value=自增计数，防止markerId重复
     */
    private final ConcurrentHashMap<String, Long> idCounters = new ConcurrentHashMap<>();

    /**
     * 限制绘制自定义marker的频率，多长时间绘制一次，单位ms
     */
    private final double drawDurationThreshold = UIAbbr.getBusinessConfig().mt_navi_draw_customMarker_duration_threshold;
    /**
     * 多边形集合
     */
    private final List<AoiDrawInfo> aoiDrawInfos = new ArrayList<>();

    /**
     * Guards allMarkers and the visibleMarkers list rebuilt from it against overlapping insert,
     * remove, refresh and clear calls.
     */
    private final Object lock = new Object();
    DebugLayerAgent.MsgHolder debugMsgHolder = new DebugLayerAgent.MsgHolder();
    /**
     * Reset to 0 by clearAll, so the next location update after a clear normally passes the
     * throttle.
     */
    private long lastUpdateTime = 0;

    public CustomMarkerWidget(final AgentManager agentManager, final View view) {
        super(agentManager, view);
        resetState();
    }

    /**
     * Removes every wrapper whose config label equals the id, both from the list and from the map;
     * an empty id is ignored. Iterator.remove keeps the loop valid while deleting.
     */
    private void removeMarkerById(final String markerId) {
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        synchronized (lock) {
            Iterator<DoubleMarkerConfigInfo> iterator = allMarkers.iterator();
            while (iterator.hasNext()) {
                DoubleMarkerConfigInfo markerConfigInfo = iterator.next();
                if (TextUtils.equals(markerConfigInfo.getConfig().label, markerId)) {
                    iterator.remove();
                    markerConfigInfo.remove();
                }
            }
        }
    }

    /**
     * 根据各种条件尝试放置marker，放置的时候需要避让
     */
    private boolean tryPlaceMarker(final DoubleMarkerConfigInfo markerInfo, final MTMap mtMap) {
        //要永久显示的便不管优先级，直接显示
        markerInfo.updateMarkerOptions();
        // Options and bounds are rebuilt first so every later check uses this pass's zoom and
        // screen position.
        markerInfo.updateBounds(mtMap);

        // The first marker of a pass and any alwaysShow marker are accepted without checks; a
        // non-movable one still records anchor slot 0 through update.
        if (visibleMarkers.size() == 0 || markerInfo.getConfig().strategy == MarkerDealStrategy.alwaysShow) {
            if (!markerInfo.isMovable()) {
                //如果marker不能动，保存locklimitIcon的rect
                markerInfo.update(markerInfo.getAnchorBounds(0), 0);
            }
            return true; //尚无已放置的marker或always show的直接显示
        }
        // When the cloud flag mt_navi_skip_custom_marker_move is set, markers with the move
        // strategy are accepted without any overlap test.
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_skip_custom_marker_move && markerInfo.getConfig().strategy == MarkerDealStrategy.move) {
            //可选的跳过避让逻辑
            if (!markerInfo.isMovable()) {
                markerInfo.update(markerInfo.getAnchorBounds(0), 0);
            }
            return true;
        }
        //对于要显示的内容，需要避让，遵循的原则是：优先级高的始终显示且位置不变，优先级低的进行避让

        for (DoubleMarkerConfigInfo info : visibleMarkers) {
            // A marker is rejected as soon as conflictsWith returns false against any placed
            // marker with a different label; it continues only when every such call returns true.
            // Markers sharing its label are skipped, so a marker never blocks itself.
            if (!TextUtils.equals(markerInfo.getConfig().label, info.getConfig().label)
                    && !markerInfo.conflictsWith(markerInfo.bounds, info)) {
                return false;
            }
        }
        // A movable marker that passed the check above is accepted without choosing an anchor
        // slot.
        if (markerInfo.isMovable()) {
            //可移动的marker无需再选择位置
            return true;
        }
        //不可移动的marker只需要找到一个可以显示的地方
        if (tryPlaceAt(markerInfo, 0)) {
            return true;
        }
        if (tryPlaceAt(markerInfo, 1)) {
            return true;
        }
        //依次尝试三个位置，均失败则不显示
        return tryPlaceAt(markerInfo, 2);
    }

    /**
     * Creates the map markers on the first placement and afterwards only pushes new options when
     * the config is dirty. getOptions() drives the main icon marker and the options field drives
     * the title marker; the rectangles of both are appended to rects for the debug overlay.
     */
    private void addMarkerToMap(DoubleMarkerConfigInfo markerConfigInfo, MTMap mtMap, List<Rect> rects) {
        if (markerConfigInfo.getOptions() != null) {
            if (markerConfigInfo.marker == null) {
                markerConfigInfo.marker = mtMap.addMarker(markerConfigInfo.getOptions());
            } else {
                if (markerConfigInfo.getConfig().isDirty()) {
                    markerConfigInfo.marker.updateOptions(markerConfigInfo.getOptions());
                    // Only a movable config clears dirty here; a fixed config keeps it set so the
                    // title-marker branch below also sees the change and clears it there.
                    if (markerConfigInfo.getConfig().isMovable()) {
                        markerConfigInfo.getConfig().setDirty(false);
                    } //如果marker固定，那么就不重置dirty，需要在显示title之后重置
                }
                markerConfigInfo.marker.setVisible(true);
            }
            rects.add(markerConfigInfo.bounds);
        }
        if (markerConfigInfo.options != null) {
            if (markerConfigInfo.titleMarker == null) {
                markerConfigInfo.titleMarker = mtMap.addMarker(markerConfigInfo.options);
            } else {
                if (markerConfigInfo.getConfig().isDirty()) {
                    markerConfigInfo.titleMarker.updateOptions(markerConfigInfo.options);
                    markerConfigInfo.getConfig().setDirty(false);
                }
                // The title marker is shown only while the wrapper is not movable; otherwise it
                // stays on the map but invisible.
                markerConfigInfo.titleMarker.setVisible(!markerConfigInfo.isMovable());
            }
            rects.add(markerConfigInfo.getClipRect());
        }
    }

    /**
     * Orders allMarkers by getZIndex from largest to smallest, so layoutMarkers places the highest
     * z-index first and it wins every later collision; null entries sort to the front.
     */
    private void sortMarkersByPriority() {
        if (this.allMarkers != null && this.allMarkers.size() > 0) {
            Collections.sort(this.allMarkers, new Comparator<DoubleMarkerConfigInfo>() {
                @Override
                public int compare(DoubleMarkerConfigInfo first, DoubleMarkerConfigInfo second) {
                    if (first == null && second == null) {
                        return 0;
                    } else if (first == null) {
                        return -1;
                    } else if (second == null) {
                        return 1;
                    }
                    return Integer.compare(second.getZIndex(), first.getZIndex());
                }
            });
        }
    }

    /**
     * 按配置的时间间隔限制Marker刷新频率
     */
    private void throttledRefresh() {
        // With a 500 ms threshold and the last refresh at t=1000, a call at t=1300 is dropped
        // without being queued, and one at t=1600 refreshes and becomes the new reference time.
        long currentTime = System.currentTimeMillis();
        // 检查是否在限制时间内更新所有Marker
        if (currentTime - lastUpdateTime < this.drawDurationThreshold) {
            return;
        }
        lastUpdateTime = currentTime;
        refreshMarkers();
    }

    /**
     * Marker功能的主方法，更新优先级、排序并检查是否穿模
     */
    private void refreshMarkers() {
        // The steps must run in this order: priorities set order and z-index, the sort reads those
        // z-indexes, and layout walks the sorted list.
        synchronized (lock) {
            updateMarkerPriorities();
            sortMarkersByPriority();
            layoutMarkers();
        }
    }

    /**
     * Accepts the slot only if conflictsWith returns true for every placed marker: the loop counts
     * passing markers and stops at the first failure, so the count equals visibleMarkers.size()
     * only when none failed. On success the wrapper stores the rectangle and slot through update.
     */
    private boolean tryPlaceAt(DoubleMarkerConfigInfo markerInfo, int index) {
        Rect rect = markerInfo.getAnchorBounds(index);
        Iterator<DoubleMarkerConfigInfo> iterator = visibleMarkers.iterator();
        int conflicts = 0;
        while (iterator.hasNext() && markerInfo.conflictsWith(rect, iterator.next())) {
            conflicts++;
        }
        if (conflicts != visibleMarkers.size()) {
            return false;
        }
        //如果marker不能动，保存lockLimitIcon的rect
        markerInfo.update(rect, index);
        return true;
    }

    /**
     * Removes every marker and polygon from the map before clearing the lists, and resets the AOI
     * sequence, id counters and throttle time.
     */
    private void clearAll() {
        synchronized (lock) {
            for (DoubleMarkerConfigInfo markerInfo : allMarkers) {
                markerInfo.remove();
            }
            for (AoiDrawInfo aoiDrawInfo : aoiDrawInfos) {
                aoiDrawInfo.remove();
            }
            markerSeq = 0;
            aoiDrawInfos.clear();
            lastUpdateTime = 0;
            allMarkers.clear();
            visibleMarkers.clear();
            idCounters.clear();
        }
    }

    /**
     * Ids run AoiConfigInfo1, AoiConfigInfo2 and so on, restarting after clearAll.
     */
    private String nextAoiId() {
        markerSeq++;
        return "AoiConfigInfo" + markerSeq;
    }

    /**
     * 类型标签为空或没有icon时都生成null
     */
    private String generateMarkerId(final MarkerConfigInfo markerConfigInfo) {
        final String label = markerConfigInfo.type.getLabel();
        if (!markerConfigInfo.hasIcon() || TextUtils.isEmpty(label)) {
            return null;
        }
        // Counters are per label and never decrease, so removing a marker does not free its id:
        // for a label L the ids are L1, L2, L3 until clearAll.
        Long id = idCounters.get(label);
        long newId = id == null ? 1 : id + 1;
        idCounters.put(label, newId);
        return !TextUtils.isEmpty(label) ? label + newId : null;
    }

    /**
     * 按距离更新优先级
     */
    private void updateMarkerPriorities() {
        // Reads lastLocation once so the whole pass uses a single location.
        NaviLocation location = lastLocation;
        MTMap mtMap = getMtMap2();
        for (DoubleMarkerConfigInfo markerInfo : allMarkers) {
            if (mtMap != null) {
                markerInfo.onZoom(mtMap.getZoomLevel());
            }
            if (location != null) {
                markerInfo.updateDistance(location);
            }
        }
        // Sorts by distance from farthest to nearest, so the nearest marker gets the largest index
        // in the loop below; null entries sort first.
        Collections.sort(allMarkers, new Comparator<DoubleMarkerConfigInfo>() {
            @Override
            public int compare(DoubleMarkerConfigInfo one, DoubleMarkerConfigInfo other) {
                if (one == null && other == null) {
                    return 0;
                } else if (one == null) {
                    return -1;
                } else if (other == null) {
                    return 1;
                }

                return Float.compare(other.distance, one.distance);
            }
        });
        //设置优先级，距离越近，优先级越高
        for (int i = 0; i < allMarkers.size(); i++) {
            DoubleMarkerConfigInfo markerInfo = allMarkers.get(i);
            if (markerInfo.getConfig().strategy != MarkerDealStrategy.hidden) {
                markerInfo.setOrder(i + 1);
                markerInfo.setZIndex(i + 1);
            }
        }
    }

    /**
     * 聚合绘制，一次性提交给地图，提升绘制性能
     */
    private void layoutMarkers() {
        // Cleared first so each pass decides placement from scratch against markers placed in this
        // pass only.
        visibleMarkers.clear();
        final List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < allMarkers.size(); i++) {
            DoubleMarkerConfigInfo markerConfigInfo = allMarkers.get(i);
            if (markerConfigInfo.getConfig().strategy == MarkerDealStrategy.hidden) {
                markerConfigInfo.setVisible(false);
                continue;
            }
            // Without a map the marker is neither placed nor hidden and keeps its current
            // visibility.
            MTMap mtMap = getMtMap2();
            if (mtMap != null) {
                if (tryPlaceMarker(markerConfigInfo, mtMap)) {
                    addMarkerToMap(markerConfigInfo, mtMap, rects);
                    visibleMarkers.add(markerConfigInfo);
                } else {
                    markerConfigInfo.setVisible(false);
                }
            }
        }
        //绘制调试数据到地图上去, 应用自定义marker的绘制区域标记
        if (rects.size() > 0) {
            debugMsgHolder.rects = rects;
            debugMsgHolder.key = UiConstants.MarkerIndex.customMarkerName;
            if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) { //聚合绘制
                getWhiteboard().put("debug_shape_common_rec", debugMsgHolder);
            } else {
                getWhiteboard().put("debug_view_draw_rect", debugMsgHolder);
            }

        }
    }

    private void resetState() {
        allMarkers.clear();
        visibleMarkers.clear();
    }

    /**
     * Generates the id, writes it into the config's label and only then wraps the config; when no
     * id can be generated the config is not stored, a statistic is logged and null is returned.
     */
    private String insertMarker(final MarkerConfigInfo markerConfigInfo) {
        if (markerConfigInfo != null) {
            String label = generateMarkerId(markerConfigInfo);
            if (!TextUtils.isEmpty(label)) {
                markerConfigInfo.label = label;
                DoubleMarkerConfigInfo markerInfo = new DoubleMarkerConfigInfo(getContext3(), markerConfigInfo);
                synchronized (lock) {
                    allMarkers.add(markerInfo);
                }
            } else {
                Statistic.ofString("markerId", "marker 不符合要求").putInt("markerId", 1);
                Statistic.ofString("markerId", "marker 不符合要求").logEntry("markerId");
            }
            return label;
        }
        return null;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAll();
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onLocationUpdate(final NaviLocation location) {
        super.onLocationUpdate(location);
        this.lastLocation = location;
        throttledRefresh();
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();

    }

    @Override
    public void onReroute() {
        super.onReroute();
    }

    @Override
    public String buildMarkerId(final MarkerConfigInfo markerConfigInfo) {
        return insertMarker(markerConfigInfo);
    }

    /**
     * 添加AOI并绘制到地图上，返回生成的AOI id
     */
    @Override
    public String buildAoiText(final AoiConfigInfo aoi) {
        // A null AOI or one without points is ignored and returns null; otherwise the polygon is
        // drawn right away and its id returned.
        if (aoi == null || aoi.points == null) {
            return null;
        }
        String text = nextAoiId();
        aoi.aoiId = text;
        AoiDrawInfo aoiDrawInfo = new AoiDrawInfo();
        aoiDrawInfo.show(aoi, getMtMap2());
        aoiDrawInfos.add(aoiDrawInfo);
        return text;

    }

    @Override
    public void onAoiSelected(final String markerId) {
        // Removes every polygon whose id matches, both from the map and from the list; unknown or
        // empty ids change nothing.
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        Iterator<AoiDrawInfo> iterator = aoiDrawInfos.iterator();
        while (iterator.hasNext()) {
            AoiDrawInfo next = iterator.next();
            if (TextUtils.equals(next.config.aoiId, markerId)) {
                next.remove();
                iterator.remove();
            }
        }

    }

    /**
     * 批量添加marker，逐个生成id
     */
    @Override
    public List<String> buildMarkerIds(final List<MarkerConfigInfo> markerConfigInfoList) {
        // Returns ids in input order, with null wherever insertMarker rejected a config.
        List<String> ids = new ArrayList<>();
        for (MarkerConfigInfo markerConfigInfo : markerConfigInfoList) {
            ids.add(insertMarker(markerConfigInfo));
        }
        return ids;
    }

    @Override
    public void updateMarker(final String markerId, final MarkerConfigInfo markerConfigInfo) {
        // A config without an icon turns the update into a removal of markerId.
        if (!markerConfigInfo.hasIcon()) {
            //如果要更新的config，没有图标，那么直接移除
            removeMarker(markerId);
            return;
        }
        DoubleMarkerConfigInfo targetMarker = null;
        // Every wrapper with a matching label gets the new config, which takes markerId as its
        // label so later lookups still find it; an unknown id changes nothing.
        for (int i = 0; i < allMarkers.size(); i++) {
            DoubleMarkerConfigInfo marker = allMarkers.get(i);
            if (TextUtils.equals(marker.getConfig().label, markerId)) {
                //找到
                targetMarker = marker;
                markerConfigInfo.label = markerId;
                targetMarker.setConfig(markerConfigInfo);
            }
        }
    }

    @Override
    public void removeMarker(final String markerId) {
        removeMarkerById(markerId);
    }

    @Override
    public void removeMarkers(final List<String> markerIds) {
        for (String markerId : markerIds) {
            removeMarkerById(markerId);
        }
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onClickWithUIState(int isModeCanOpen) {

    }

}
