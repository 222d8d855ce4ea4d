/*
 * Keeps the icon markers along the current navigation route in step with whiteboard messages,
 * camera zoom and view options. refreshPath loads the route's marker infos into infoMap, keyed by
 * icon style, whenever the route id changes. An "icon_marker_info" message turns its list into ids
 * and diffs them against the previous ids. Markers in markerMap, keyed by the same styles, are
 * then created or destroyed. Camera messages and view-option changes only toggle visibility or
 * swap icons on existing markers. A changed route, a missing path or clearAll drops markers and
 * cached state, so the next message rebuilds from scratch.
 */
package com.meituan.sankuai.navisdk_ui.map.buildingmarker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.NaviIconMarkerDataHolder;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.MapUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 管理导航路线上图标marker的显示逻辑
 */
public class NaviIconMarkerAgent extends BaseNaviAgent {

    /**
     * Marker infos of the current path, keyed by icon style; filled only by refreshPath and
     * emptied only by clearAll, then read to build, show and restyle markers.
     */
    @NonNull
    private final Map<Integer, NaviIconMarkerInfo> infoMap = new HashMap<>();
    /**
     * Live map markers keyed by the same icon-style ids as infoMap; a value may be null when no
     * map was attached at creation.
     */
    @NonNull
    private final Map<Integer, Marker> markerMap = new HashMap<>();
    /**
     * Route whose infos fill infoMap; refreshPath compares its routeId to decide whether the cache
     * must be rebuilt.
     */
    private NaviPath currentPath;

    /**
     * Ids from the last marker message, kept as the old side of the next diff; null makes the next
     * diff treat every new id as added.
     */
    private List<Integer> iconMarkerIds;

    public NaviIconMarkerAgent(AgentManager agentManager, View nodeView) {
        super(agentManager, nodeView);
    }

    /**
     * Returns null when no map is attached, and callers store that null in markerMap as is.
     */
    private Marker addMarker(MarkerOptions opt) {
        MTMap mtMap = getMtMap2();
        if (mtMap == null) return null;
        return mtMap.addMarker(opt);
    }

    /**
     * 是否显示图标marker
     */
    private boolean shouldShowIconMarkers(float zoom) {
        // Global gate: hidden zoom levels win first, then the per-engine force setting (2 shows, 1
        // hides), and only a value other than 1 or 2 falls through to the overlay option.
        if (UiConstants.MarkerParam.isIconHidden(zoom)) {
            return false;
        }
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_line_show_icon_marker_force.get(getEngineType())) == 2) {
            return true;
        }
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_line_show_icon_marker_force.get(getEngineType())) == 1) {
            return false;
        }
        NaviViewOverlayOptions naviViewOverlayOptions = getViewOptions().getNaviViewOverlayOptions();
        return naviViewOverlayOptions != null && naviViewOverlayOptions.isIconMarkerVisible();
    }

    /**
     * marker 归属的路线类型是否需要显示
     */
    private int getMarkerVisibleConfig(NaviIconMarkerInfo marker, NaviViewOptions mapPageViewOptions) {
        // Result codes: 2 forces the marker visible, 1 forces it hidden, 0 leaves the decision to
        // the other checks; null arguments yield 0.
        if (marker == null || mapPageViewOptions == null) return 0;
        // Only resource ids 16 and 17 have per-type remote settings, so every other id returns 0.
        // For example, with the walk setting at 1, an id-16 marker is hidden whatever the overlay
        // options say.
        switch (marker.getIconResId()) {
            // 步行
            case 16:
                if (UIAbbr.getBusinessConfig().mt_navi_walk_marker_visible_config == 2) {
                    return 2;
                } else if (UIAbbr.getBusinessConfig().mt_navi_walk_marker_visible_config == 1) {
                    return 1;
                }
                break;
            // 骑行
            case 17:
                if (UIAbbr.getBusinessConfig().mt_navi_ride_marker_visible_config == 2) {
                    return 2;
                } else if (UIAbbr.getBusinessConfig().mt_navi_ride_marker_visible_config == 1) {
                    return 1;
                }
                break;
        }
        return 0;
    }

    /**
     * Checks run in a fixed order: no info or no image name, then zoom, then the per-type
     * override, then the global gate, then the per-type overlay flag. A walk marker with its
     * setting at 2 shows even when the engine force setting is 1, provided its image exists and
     * the zoom is not hidden.
     */
    private boolean isMarkerVisible(NaviIconMarkerInfo marker, @NonNull NaviViewOptions viewOptions, float zoom) {
        if (marker == null) {
            return false;
        }

        if (IconMarkerHelper.getMarkerImageName(marker.getIconResId()) == null) {
            return false;
        }

        if (UiConstants.MarkerParam.isIconHidden(zoom)) {
            return false;
        }

        // A remote override bypasses both the global gate and the overlay options.
        if (getMarkerVisibleConfig(marker, viewOptions) == 2) {
            return true;
        } else if (getMarkerVisibleConfig(marker, viewOptions) == 1) {
            return false;
        }

        if (!shouldShowIconMarkers(zoom)) {
            return false;
        }

        NaviViewOverlayOptions naviViewOverlayOptions = viewOptions.getNaviViewOverlayOptions();
        // Final per-type switch from the overlay options, looked up by the marker's resource id.
        return naviViewOverlayOptions != null && naviViewOverlayOptions.isTypeIconMarkerVisible(marker.getIconResId());
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // 刷新路线，并按缓存的图标信息重新同步marker
        refreshPath();
        if (currentPath == null) {
            clearAll();
            return;
        }
        // With a cached list, markers are torn down and the ids reset. The re-dispatched message
        // then reaches the icon_marker_info handler, which diffs against null and recreates every
        // marker from the cached infos.
        if (NaviIconMarkerDataHolder.iconMarkerInfos != null) {
            removeAllMarkers();
            iconMarkerIds = null;
            getWhiteboard().dispatch("icon_marker_info", NaviIconMarkerDataHolder.iconMarkerInfos);
        } else {
            // Without a cache, the stored ids are diffed against null, so each stored id counts as
            // added and addMarker runs for it again.
            applyMarkerChanges(iconMarkerIds, null, getViewOptions(), infoMap, markerMap);
        }

    }

    private float getCurrentZoom() {
        MTMap mtMap = getMtMap2();
        // NaN means no map is attached; it is handed on to the zoom checks unchanged.
        if (mtMap == null) return Float.NaN;
        return mtMap.getZoomLevel();
    }

    private boolean isInfoVisible(NaviIconMarkerInfo info, @NonNull NaviViewOptions viewOptions) {
        return isMarkerVisible(info, viewOptions, getCurrentZoom());
    }

    /**
     * 给marker设置是否visible
     */
    private void updateAllMarkerVisibility() {
        updateMarkerVisibility(getCurrentZoom());
    }

    /**
     * 比较map变化
     *
     * @param oldMap old map
     * @param newMap new map
     * @return true如果两者相同
     */
    private boolean mapsEqual(@NonNull Map<Integer, ?> oldMap, @NonNull Map<Integer, ?> newMap) {
        // Two maps match when their sizes agree and each key of the old map holds a value equal,
        // by Objects.equals, to the new map's value for that key.
        if (oldMap.size() != newMap.size()) return false;
        for (Integer key : oldMap.keySet()) {
            Object o = oldMap.get(key);
            Object n = newMap.get(key);

            if (!Objects.equals(o, n)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldViewOptions, NaviViewOptions newViewOptions) {
        super.onViewOptionsChanged(oldViewOptions, newViewOptions);
        // Nothing is compared when either side lacks overlay options, so a switch to or from null
        // overlay options leaves markers untouched.
        if (oldViewOptions.getNaviViewOverlayOptions() == null) return;
        if (newViewOptions.getNaviViewOverlayOptions() == null) return;

        // Visibility is recomputed at the current zoom when the master flag or any per-type
        // visibility entry differs.
        if (oldViewOptions.getNaviViewOverlayOptions().isIconMarkerVisible() != newViewOptions.getNaviViewOverlayOptions().isIconMarkerVisible() ||
                !mapsEqual(oldViewOptions.getNaviViewOverlayOptions().getTypeIconMarkerVisibleMap(), newViewOptions.getNaviViewOverlayOptions().getTypeIconMarkerVisibleMap())) {
            updateAllMarkerVisibility();
        }
        // Icons are rebuilt separately, only when the per-type image map differs, so a
        // visibility-only change keeps the existing bitmaps.
        if (!mapsEqual(oldViewOptions.getNaviViewOverlayOptions().getTypeIconMarkerImageMap(), newViewOptions.getNaviViewOverlayOptions().getTypeIconMarkerImageMap())) {
            updateMarkerIcons();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // During a camera move, visibility follows the live zoom, but only for messages flagged as
        // changed that carry a position.
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                MapViewAgent.CameraChangeMsg cameraChangeMsg = TypeUtil.castOrNull(object, MapViewAgent.CameraChangeMsg.class);
                if (cameraChangeMsg == null) return null;
                if (cameraChangeMsg.changed && cameraChangeMsg.position != null) {
                    updateMarkerVisibility(cameraChangeMsg.position.zoom);
                }

                return null;
            }
        });
        // The finish message carries a CameraPosition and reapplies visibility at its zoom without
        // checking any changed flag.
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                CameraPosition cameraPosition = TypeUtil.castOrNull(object, CameraPosition.class);
                if (cameraPosition == null) return null;

                updateMarkerVisibility(cameraPosition.zoom);
                return null;
            }
        });
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(object, CalculateRouteSuccessBean.class);
                if (calculateRouteSuccessBean == null) return null;
                // A recalculated route drops every marker and all cached infos; refreshPath
                // reloads the infos when the next marker message arrives.
                if (calculateRouteSuccessBean.isChanged) {
                    clearAll();
                }

                return null;
            }
        });
        getWhiteboard().register("icon_marker_info", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                // The payload is cast to a raw List, so its elements are not checked against
                // NaviIconMarkerInfo here.
                List<NaviIconMarkerInfo> info = TypeUtil.castOrNull(object, List.class);
                // refreshPath runs first so that infoMap matches the current route before any
                // marker is built from it.
                refreshPath();
                if (currentPath == null) {
                    clearAll();
                    return null;
                }

                // The previous ids are set aside before being overwritten so the diff can tell
                // which markers to create and which to destroy.
                List<Integer> oldList = iconMarkerIds;
                iconMarkerIds = toIconMarkerIds(info);
                applyMarkerChanges(iconMarkerIds, oldList, getViewOptions(), infoMap, markerMap);
                return null;
            }
        });

        getWhiteboard().register("click_map_marker", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                Marker marker = TypeUtil.castOrNull(object, Marker.class);
                return null;
            }
        });
    }

    /**
     * An id with no entry in the info map is skipped inside addMarker and gets no marker.
     */
    private void addMarkers(@NonNull List<Integer> markerIds, @NonNull NaviViewOptions viewOptions, @NonNull Map<Integer, NaviIconMarkerInfo> newMarkerMap, @NonNull Map<Integer, Marker> markerMap) {
        for (int i = 0; i < ListUtils.listSize(markerIds); i++) {
            Integer id = ListUtils.getListElement(markerIds, i);
            if (id == null) continue;
            addMarker(id, viewOptions, newMarkerMap, markerMap);
        }
    }

    private void addMarker(int id, @NonNull NaviViewOptions viewOptions, @NonNull Map<Integer, NaviIconMarkerInfo> newMarkerMap, @NonNull Map<Integer, Marker> markerMap) {
        NaviIconMarkerInfo info = MapUtils.getMapValue(newMarkerMap, id);
        if (info == null) {
            return;
        }
        boolean shouldVisible = isInfoVisible(info, viewOptions);
        // zIndex ranks the icon style within the info count. For example, with 3 infos, style 0
        // gives (1 - 1/4) * 1000 = 750 and style 2 gives 250, so lower styles sit above higher
        // ones.
        float zIndex = computeZIndex(info.getIconStyle(), newMarkerMap.size());
        // The options carry the computed visibility, so a marker hidden at this zoom is still
        // created and updateMarkerVisibility can show it later.
        markerMap.put(id, addMarker(IconMarkerHelper.createMarkerOptions(viewOptions, info, zIndex, shouldVisible)));

    }

    /**
     * Result of a diff: ids to create and ids to destroy; either field can be null when that side
     * has nothing.
     */
    private static class ChangeItemList {
        public List<Integer> added;
        public List<Integer> removed;
    }

    @NonNull
    private NaviIconMarkerAgent.ChangeItemList diffIconMarkerIds(List<Integer> newList, List<Integer> oldList) {
        ChangeItemList changeItemList = new ChangeItemList();
        // These shortcut cases hand back the caller's own list rather than a copy.
        if (ListUtils.isListEmpty(newList) && ListUtils.isListEmpty(oldList)) {
            return changeItemList;
        }
        if (ListUtils.isListEmpty(newList)) {
            changeItemList.removed = oldList;
            return changeItemList;
        }
        if (ListUtils.isListEmpty(oldList)) {
            changeItemList.added = newList;
            return changeItemList;
        }
        // Copies are edited so that the callers' lists stay intact, and matching ids are cancelled
        // pairwise.
        List<Integer> addList = new ArrayList<>(newList);
        List<Integer> removeList = new ArrayList<>(oldList);
        // addList is walked backwards so removing index i never shifts elements still to be
        // visited. For example, new [1,2,4] and old [2,3] give added [1,4] and removed [3]. One
        // occurrence is cancelled per match, so no id ends up in both results.
        for (int i = ListUtils.listSize(addList) - 1; i >= 0; i--) {
            Integer e = ListUtils.getListElement(addList, i);

            if (e == null) {
                continue;
            }

            int index = removeList.indexOf(e);
            if (index == -1) {
                continue;
            }

            ListUtils.removeAt(addList, i);
            ListUtils.removeAt(removeList, index);
        }
        changeItemList.added = addList;
        changeItemList.removed = removeList;
        return changeItemList;
    }

    /**
     * 将list转为iconmarkerids
     *
     * @param iconMarkerInfos list
     * @return iconmarkerids
     */
    private List<Integer> toIconMarkerIds(List<NaviIconMarkerInfo> iconMarkerInfos) {
        // Ids are icon styles, the same key that infoMap and markerMap use; null entries are
        // dropped and a null input returns null.
        if (iconMarkerInfos == null) return null;
        List<Integer> iconMarkerIds = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(iconMarkerInfos); i++) {
            NaviIconMarkerInfo iconMarkerInfo = ListUtils.getListElement(iconMarkerInfos, i);
            if (iconMarkerInfo != null) {
                iconMarkerIds.add(iconMarkerInfo.getIconStyle());
            }
        }

        return iconMarkerIds;
    }

    /**
     * For index from 0 to count-1, the result lies strictly between 0 and 1000. An index past the
     * count goes negative: index 4 with count 3 gives (1 - 5/4) * 1000 = -250, which is recorded
     * through Statistic when logging is enabled.
     */
    private float computeZIndex(int index, int count) {
        if (count == 0) return 0f;
        float zIndex = (1f - (float) (index + 1) / (count + 1)) * 1000f;
        if (NaviLog.isLogEnabled() && zIndex < 0f) {
            Statistic.ofString("subZIndex", String.valueOf(zIndex)).logEntry("NaviIconMarker");
        }
        return zIndex;
    }

    /**
     * Clearing currentPath makes the next refreshPath rebuild infoMap, and nulling iconMarkerIds
     * makes the next diff add every id.
     */
    private void clearAll() {
        currentPath = null;
        removeAllMarkers();
        infoMap.clear();
        iconMarkerIds = null;
    }

    private void updateMarkerIcons() {
        // A marker whose info yields no descriptor keeps its current icon.
        for (Map.Entry<Integer, Marker> entry : markerMap.entrySet()) {
            if (entry == null) continue;
            Integer id = entry.getKey();
            Marker marker = entry.getValue();
            if (id == null || marker == null)
                continue;
            NaviIconMarkerInfo info = infoMap.get(id);
            BitmapDescriptor bitmapDescriptor = IconMarkerHelper.createIconDescriptor(getViewOptions(), info);
            if (bitmapDescriptor == null) {
                continue;
            }
            marker.setIcon(bitmapDescriptor);
        }
    }

    private void updateMarkerVisibility(float zoom) {
        // A marker without a cached info is left as it is rather than hidden.
        for (Map.Entry<Integer, Marker> entry : markerMap.entrySet()) {
            if (entry == null) continue;
            Integer id = entry.getKey();
            Marker marker = entry.getValue();
            if (id == null || marker == null)
                continue;
            NaviIconMarkerInfo info = infoMap.get(id);
            if (info == null) {
                continue;
            }
            marker.setVisible(isMarkerVisible(info, getViewOptions(), zoom));
        }
    }

    private void removeAllMarkers() {
        for (Marker marker : markerMap.values()) {
            MarkerUtils.destroyMarker(marker);
        }
        // Only the marker map is emptied; infoMap, currentPath and the stored ids stay as they
        // are.
        markerMap.clear();
    }

    private void removeMarkers(List<Integer> markerIds) {
        for (int i = 0; i < ListUtils.listSize(markerIds); i++) {
            Integer id = ListUtils.getListElement(markerIds, i);
            // Removing the entry before destroying keeps destroyed markers out of markerMap; an id
            // with no marker passes null to destroyMarker.
            Marker marker = markerMap.remove(id);
            MarkerUtils.destroyMarker(marker);
        }
    }

    private void applyMarkerChanges(List<Integer> newMarkerIds, List<Integer> oldMarkerIds, @NonNull NaviViewOptions viewOptions, @NonNull Map<Integer, NaviIconMarkerInfo> markerInfoMap, @NonNull Map<Integer, Marker> markerMap) {
        // The diff leaves no id in both lists, so creating markers before destroying others never
        // touches the same marker.
        ChangeItemList changeItemList = diffIconMarkerIds(newMarkerIds, oldMarkerIds);
        addMarkers(changeItemList.added, viewOptions, markerInfoMap, markerMap);
        removeMarkers(changeItemList.removed);
    }

    private void refreshPath() {
        // A path with the same routeId keeps the cached infos; any other path wipes the state
        // first, and no path clears everything.
        NaviPath naviPath = Navigator.getInstance().getCurrentPath();
        if (naviPath == null) {
            clearAll();
            return;
        }
        if (currentPath != null && TextUtils.equals(currentPath.routeId, naviPath.routeId)) {
            return;
        } else {
            // clearAll nulls currentPath, so the new path must be assigned after it runs.
            clearAll();
            currentPath = naviPath;
        }
        // Infos are keyed by icon style, so a later info with the same style replaces an earlier
        // one.
        List<NaviIconMarkerInfo> infos = naviPath.iconMarkerInfo;
        for (int i = 0; i < ListUtils.listSize(infos); i++) {
            NaviIconMarkerInfo naviIconMarkerInfo = ListUtils.getListElement(infos, i);
            if (naviIconMarkerInfo != null) {
                infoMap.put(naviIconMarkerInfo.getIconStyle(), naviIconMarkerInfo);
            }
        }
    }


    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Only the markers go here; infoMap, currentPath and iconMarkerIds stay as they are.
        removeAllMarkers();
    }
}
