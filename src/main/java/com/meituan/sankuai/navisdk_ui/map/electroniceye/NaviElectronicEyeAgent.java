/*
 * Turns the camera list from navigation into map markers for electronic eyes and keeps them in
 * step with route progress, map camera moves, overview mode and the overlay options. Each incoming
 * list is grouped per camera, each group gets show infos (a red-star style or sided normal icons),
 * and each show info becomes one marker stored under the group's camera index. updateCameras
 * chooses between a full rebuild, when the path or list changed, and an in-place update that drops
 * passed groups and refreshes changed ones. Visibility is recomputed over all markers, in group
 * order, with a shared collision checker after every change.
 */
package com.meituan.sankuai.navisdk_ui.map.electroniceye;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.CameraInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviElectronicEyeAgent extends BaseNaviAgent {

    /**
     * Bitmaps reused by ElectronicEyeMarkerHelper across marker builds; reloadCameras empties it
     * so icons are drawn again.
     */
    private final HashMap<String, Bitmap> iconCache = new HashMap<>();

    /**
     * Last list taken from a camera_info message, kept so the next list can be compared with it
     * and so reloadCameras can rebuild from it.
     */
    private List<CameraInfo> cameraInfoList;

    /**
     * Groups currently on the map, in camera-list order; updateCameras pairs them by position with
     * freshly built groups.
     */
    private final ArrayList<ElectronicEyeGroupInfo> groupInfos = new ArrayList<>();

    /**
     * Markers per group, keyed by the group's cameraIndex, each list in the same order as that
     * group's show infos, which collectMarkers relies on when it pairs them by position.
     */
    private final Map<Integer, List<Marker>> markersByGroup = new HashMap<>();

    /**
     * Flat copy of every marker in markersByGroup, refreshed by rebuildMarkerList and handed out
     * as is through the electronic_eye_list message.
     */
    private final ArrayList<Marker> allMarkers = new ArrayList<>();

    /**
     * Path in use at the last full rebuild; null means the next updateCameras must rebuild
     * everything.
     */
    private NaviPath naviPath;

    /**
     * An eye is hidden when the flag is true, during overview, or when the zoom is below the
     * threshold for its kind; it shows only with all three clear.
     */
    private boolean shouldShowEye(ElectronicEyeShowInfo info, boolean isCameraVisible) {
        if (isCameraVisible) {
            return false;
        }
        if (getStateMachineAdapter().isOverview()) {
            return false;
        }
        return !isWithinZoomLevel(info, getMtMap2().getZoomLevel());
    }

    private final StateMachineAdapter.OnOverViewChangeListener overViewChangeListener =
            new StateMachineAdapter.OnOverViewChangeListener() {
                @Override
                public void onOverviewChanged(OverviewSnapshot snapshot) {
                    refreshOverlay();
                }
            };

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        getStateMachineAdapter().addOverviewListener(overViewChangeListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        getStateMachineAdapter().removeOverviewListener(overViewChangeListener);
    }

    @Override
    public void onVisibilityChanged(boolean isAnimating, boolean isVisibleToUser) {
        super.onVisibilityChanged(isAnimating, isVisibleToUser);
        // Visibility changes drop all markers and icons and rebuild them from the stored list.
        reloadCameras();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);

        // With overlay options missing on either side, or an unchanged camera flag, nothing needs
        // redrawing.
        if (oldOptions.getNaviViewOverlayOptions() == null
                || newOptions.getNaviViewOverlayOptions() == null) {
            return;
        }

        if (oldOptions.getNaviViewOverlayOptions().isCameraVisible()
                == newOptions.getNaviViewOverlayOptions().isCameraVisible()) {
            return;
        }

        applyOverlayOptions(oldOptions);
    }

    public NaviElectronicEyeAgent(AgentManager manager, View view) {
        super(manager, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOverlayOptions(getViewOptions());
        // A recalculated route that reports a change drops everything; the next camera_info list
        // then rebuilds from scratch.
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                CalculateRouteSuccessBean entity = TypeUtil.castOrNull(msg, CalculateRouteSuccessBean.class);
                if (entity != null && entity.isChanged) {
                    reset();
                }
                return null;
            }
        });
        // Only camera moves flagged as changed redo visibility, since collision and zoom
        // thresholds depend on the view.
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                MapViewAgent.CameraChangeMsg cameraChangeMsg = TypeUtil.castOrNull(msg, MapViewAgent.CameraChangeMsg.class);
                if (cameraChangeMsg != null && cameraChangeMsg.changed) {
                    refreshOverlay();
                }
                return null;
            }
        });
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                refreshOverlay();
                return null;
            }
        });
        // Lets other agents read the live marker list; the field itself is returned, not a copy.
        getWhiteboard().register("electronic_eye_list", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                return allMarkers;
            }
        });
        // The old list is saved before overwriting so updateCameras can tell route progress from a
        // new list. A message that isn't a NaviCameraInfoEntity only drops the stored list and
        // leaves the markers as they are.
        getWhiteboard().register("camera_info", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                NaviCameraInfoEntity entity = TypeUtil.castOrNull(msg, NaviCameraInfoEntity.class);
                if (entity == null) {
                    cameraInfoList = null;
                } else {
                    List<CameraInfo> oldList = cameraInfoList;
                    cameraInfoList = entity.getCameraInfoList();
                    updateCameras(entity.getCameraInfoList(), oldList);
                }
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {
        // Currently unused.
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // reset also clears the stored camera list, unlike the clearAll(false) used when
        // reloading.
        reset();
    }

    /**
     * Creates one marker per show info, all sharing the group's z-index; show infos for which the
     * helper returns no options get no marker. New markers start with the visibility
     * shouldShowMarker gives, before any collision pass.
     */
    private List<Marker> createMarkers(@NonNull ElectronicEyeGroupInfo groupInfo) {
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < groupInfo.getShowInfos().size(); i++) {
            ElectronicEyeShowInfo info = groupInfo.getShowInfos().get(i);
            float zIndex = calcZIndex(groupInfo);
            // A negative z-index means the camera index lies beyond the path's point count; it is
            // reported and still used.
            if (zIndex < 0) {
                RaptorHelper.reportError("mt_navi_marker_zindex", "ElectronicEye:" + zIndex);
            }
            MarkerOptions markerOptions = ElectronicEyeMarkerHelper.buildMarkerOptions(info, groupInfo, zIndex, iconCache);
            if (markerOptions != null) {
                markerOptions = markerOptions.visible(shouldShowMarker(info));
                Marker marker = getMtMap2().addMarker(markerOptions);
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * Two distances count as the same icon when their formatted distance labels match, so a move
     * from one value to another with the same text needs no new icon.
     */
    public static boolean isSameIcon(float distance, float oldDistance) {
        CharSequence newDistText = ElectronicEyeMarkerHelper.getDistanceText(distance);
        CharSequence oldDistText = ElectronicEyeMarkerHelper.getDistanceText(oldDistance);
        return newDistText.toString().equals(oldDistText.toString());
    }

    /**
     * Every marker is first taken out of the collision checker so this pass starts empty. Markers
     * are then handled in the sorted order from collectMarkers, so markers placed earlier claim
     * space and later overlapping ones are hidden.
     */
    private void updateMarkerVisibility(List<Marker> markers, Map<String, ElectronicEyeShowInfo> showInfoMap, boolean isCameraVisible) {
        for (int i = 0; i < ListUtils.listSize(markers); i++) {
            Marker oldMapMarker = ListUtils.getListElement(markers, i);
            if (oldMapMarker != null) {
                getMarkerCollision().removeMarker(oldMapMarker);
            }
        }
        for (int i = 0; i < ListUtils.listSize(markers); i++) {
            Marker mapMarker = ListUtils.getListElement(markers, i);
            if (mapMarker != null) {
                ElectronicEyeShowInfo showInfo = showInfoMap.get(mapMarker.getId());
                if (showInfo != null) {
                    boolean shouldShow = shouldShowEye(showInfo, isCameraVisible);
                    // Marker is not subject to collision detection
                    if (MarkerUtils.matchesIndex(mapMarker, 1)) {
                        mapMarker.setVisible(shouldShow);
                    } else {
                        // Group 4 markers skip the overlap test but, when shown, are still
                        // registered so later markers avoid them.
                        if (MarkerUtils.matchesGroup(mapMarker, 4)) {
                            mapMarker.setVisible(shouldShow);
                        } else {
                            // Whether it is displayed or not depends on collision detection
                            boolean isOverlap = getMarkerCollision().isColliding(mapMarker);
                            shouldShow = shouldShow && !isOverlap;
                            mapMarker.setVisible(shouldShow);
                        }
                        // Only shown markers are registered, so hidden ones never block later
                        // markers.
                        if (shouldShow) {
                            getMarkerCollision().addMarker(mapMarker);
                        } else {
                            getMarkerCollision().removeMarker(mapMarker);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by cameraIndex; returns -1 when no current group has that camera.
     */
    private int findGroupIndex(int cameraIndex) {
        for (int i = 0; i < groupInfos.size(); i++) {
            ElectronicEyeGroupInfo groupInfo = groupInfos.get(i);
            if (groupInfo != null && groupInfo.cameraIndex == cameraIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Side of the group's first show info, or 0 without a group or show info; used so a rebuilt
     * group keeps the side its old version had.
     */
    private int getGroupIconType(ElectronicEyeGroupInfo groupInfo) {
        if (groupInfo == null) {
            return 0;
        }
        ElectronicEyeShowInfo showInfo = ListUtils.getListElement(groupInfo.getShowInfos(), 0);
        return showInfo != null ? showInfo.getSide() : 0;
    }

    /**
     * Spreads groups over a 0 to 1000 z-index range, with nearer cameras drawn above farther ones.
     * Example: cameraIndex 9 on a path of 99 points gives (1 - 10/100) * 1000 = 900, cameraIndex
     * 49 gives 500. Without a path or path cameras every group gets 0.
     */
    private float calcZIndex(@NonNull ElectronicEyeGroupInfo groupInfo) {
        if (naviPath == null || ListUtils.isListEmpty(naviPath.getCameraInfoList())) {
            return 0;
        }
        float subZIndex = (1 - (float) (groupInfo.cameraIndex + 1) / (ListUtils.arrayLength(naviPath.points) + 1)) * 1000;
        // With debugger flag bit 8 reached, negative values are also logged.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8) && subZIndex < 0) {
            Statistic.ofString("subZIndex", String.valueOf(subZIndex)).logEntry("ElectronicEye");
        }
        return subZIndex;
    }

    @NonNull
    private static List<ElectronicEyeGroupInfo> buildGroups(@NonNull List<CameraInfo> cameraInfoList, int maxGroupCount) {
        List<ElectronicEyeGroupInfo> newGroupInfos = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(cameraInfoList); i++) {
            CameraInfo cameraInfo = ListUtils.getListElement(cameraInfoList, i);
            if (cameraInfo == null || cameraInfo.cameraInfos == null) {
                continue;
            }
            ElectronicEyeGroupInfo groupInfo = new ElectronicEyeGroupInfo(cameraInfo);
            newGroupInfos.add(groupInfo);
            if (maxGroupCount > 0 && newGroupInfos.size() >= maxGroupCount) {
                break;
            }
        }


        return newGroupInfos;

    }

    /**
     * Tells whether the new list is more than the old one with passed cameras cut off the front.
     * Example: old [A,B,C,D] and new [B,C,D] give offset 1, sizes 3 == 4 - 1 and equal elements,
     * so false; new [B,C] gives 2 != 3, so true. The same list object, or a new list with no first
     * element, counts as unchanged.
     */
    private boolean isCameraListChanged(List<CameraInfo> newList, List<CameraInfo> oldList) {
        CameraInfo newFirstCameraInfo = ListUtils.getListElement(newList, 0);
        if (newList == oldList) {
            return false;
        }

        if (newFirstCameraInfo == null) {
            return false;
        }

        if (oldList == null) {
            return true;
        }

        int offset = oldList.indexOf(newFirstCameraInfo);
        if (offset < 0) {
            return true;
        }

        if (ListUtils.listSize(newList) != ListUtils.listSize(oldList) - offset) {
            return true;
        }

        for (int j = 0; j < ListUtils.listSize(newList); j++) {
            CameraInfo newCameraInfo = ListUtils.getListElement(newList, j);
            CameraInfo oldCameraInfo = ListUtils.getListElement(oldList, j + offset);
            // Pairs that are both null match; otherwise the entries must be equal and carry the
            // same number of sub-cameras.
            if (newCameraInfo != null || oldCameraInfo != null) {
                if (!SafeUtil.safeEquals(newCameraInfo, oldCameraInfo)) {
                    return true;
                }
                if (ListUtils.listSize(newCameraInfo.cameraInfos) != ListUtils.listSize(oldCameraInfo.cameraInfos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds all groups without a cap and appends them, so groupInfos and markersByGroup must
     * already be empty, as clearAll leaves them, or groups would appear twice. Show infos are
     * assigned with no old groups, so sides start from the default, and only groups within
     * getMaxGroupCount get show infos and therefore markers.
     */
    private void rebuildAll(List<CameraInfo> cameraInfoList) {
        naviPath = Navigator.getInstance().getCurrentPath();
        List<ElectronicEyeGroupInfo> newGroupInfos = buildGroups(cameraInfoList, -1);
        if (newGroupInfos != null) {
            groupInfos.addAll(newGroupInfos);
        }
        assignGroupShowInfo(groupInfos, null);
        for (int i = 0; i < groupInfos.size(); i++) {
            ElectronicEyeGroupInfo groupInfo = ListUtils.getListElement(groupInfos, i);
            if (groupInfo != null) {
                markersByGroup.put(groupInfo.cameraIndex, createMarkers(groupInfo));
            }
        }

        rebuildMarkerList();
        refreshOverlay();
    }

    /**
     * True when the zoom is below the display threshold, which hides the eye. Red-star show infos
     * whose first item is shown with priority 3 use the separate small-eye threshold; every other
     * show info uses the general one.
     */
    private boolean isWithinZoomLevel(@NonNull ElectronicEyeShowInfo showInfo, float zoom) {
        ElectronicEyeItemInfo itemInfo = ListUtils.getListElement(showInfo.getItems(), 0);
        int showType = showInfo.getShowType();
        int priorityType = itemInfo != null ? itemInfo.getPriorityType() : -1;
        boolean isShow = itemInfo != null && itemInfo.isShow();
        boolean isRedStar = showType == 3 && isShow && priorityType == 3;
        if (isRedStar) {
            return zoom < UIAbbr.getBusinessConfig().mt_navi_small_electronic_eye_show_zoom_level;
        } else {
            return zoom < UIAbbr.getBusinessConfig().mt_navi_electronic_eye_show_zoom_level;
        }
    }

    /**
     * A group counts as changed when its camera, show-info count, or any show info's side or type
     * differs. For normal (type 1) show infos a change of distance label also counts, while
     * red-star infos ignore distance.
     */
    private boolean isGroupChanged(@NonNull ElectronicEyeGroupInfo oldGroupInfo, @NonNull ElectronicEyeGroupInfo groupInfo) {
        if (oldGroupInfo.cameraIndex != groupInfo.cameraIndex) {
            return true;
        }
        if (oldGroupInfo.getShowInfos().size() != groupInfo.getShowInfos().size()) {
            return true;
        }
        for (int i = 0; i < oldGroupInfo.getShowInfos().size(); i++) {
            ElectronicEyeShowInfo oldShowInfo = ListUtils.getListElement(oldGroupInfo.getShowInfos(), i);
            ElectronicEyeShowInfo showInfo = ListUtils.getListElement(groupInfo.getShowInfos(), i);
            if (oldShowInfo == null || showInfo == null) {
                return true;
            }
            if (oldShowInfo.getSide() != showInfo.getSide()) {
                return true;
            }
            if (oldShowInfo.getShowType() != showInfo.getShowType()) {
                return true;
            }
            if (oldShowInfo.getShowType() == 1 && !isSameIcon(groupInfo.distance, oldGroupInfo.distance)) {
                return true;
            }

        }
        return false;
    }

    /**
     * clearAll(false) keeps the stored list but nulls naviPath, so updateCameras below takes the
     * full-rebuild branch with fresh icons.
     */
    private void reloadCameras() {
        // Clear icon cache
        iconCache.clear();
        // Clear all icons
        clearAll(false);
        // Rebuild icons
        updateCameras(this.cameraInfoList, this.cameraInfoList);
    }

    /**
     * Nulling naviPath forces the next updateCameras to rebuild everything, whether or not the
     * camera list is kept.
     */
    private void clearAll(boolean clearCameraList) {
        if (clearCameraList) {
            this.cameraInfoList = null;
        }
        this.naviPath = null;
        // Remove markers from map and collision detection
        for (Marker mapMarker : allMarkers) {
            MarkerUtils.destroyMarker(mapMarker);
            removeMarker(mapMarker);
        }
        // Clear markers, groups, and cache
        allMarkers.clear();
        groupInfos.clear();
        markersByGroup.clear();
    }

    /**
     * Takes down the markers of the group with this camera and empties its list in markersByGroup.
     * With removeGroup true the group also leaves groupInfos; updateGroup passes false because the
     * group slot has already been replaced. The flat list is rebuilt either way.
     */
    private void removeGroup(int cameraIndex, boolean removeGroup) {
        int groupIndex = findGroupIndex(cameraIndex);
        ElectronicEyeGroupInfo groupInfo =
                removeGroup ? ListUtils.removeAt(groupInfos, groupIndex) : ListUtils.getListElement(groupInfos, groupIndex);
        if (groupInfo == null) {
            return;
        }
        // Remove markers from map and collision detection
        List<Marker> markers = markersByGroup.get(groupInfo.cameraIndex);
        if (markers != null) {
            for (Marker mapMarker : markers) {
                MarkerUtils.destroyMarker(mapMarker);
                removeMarker(mapMarker);
            }
            markers.clear();
        }
        // Rebuild markers
        rebuildMarkerList();
    }

    /**
     * Removes the leading current groups that are absent from the new groups, which are the
     * cameras already passed; the first current group found in the new list ends the scan. Removal
     * runs from the back so index shifts don't skip entries. An empty new list drops everything.
     */
    private void removeStaleGroups(@NonNull List<ElectronicEyeGroupInfo> newGroupInfos) {
        if (ListUtils.isListEmpty(newGroupInfos)) {
            reset();
            return;
        }
        List<ElectronicEyeGroupInfo> removeGroupInfos = new ArrayList<>();
        for (int i = 0; i < groupInfos.size(); i++) {
            ElectronicEyeGroupInfo groupInfo = groupInfos.get(i);
            if (newGroupInfos.contains(groupInfo)) {
                break;
            }
            removeGroupInfos.add(groupInfo);
        }
        for (int i = groupInfos.size() - 1; i >= 0; i--) {
            ElectronicEyeGroupInfo groupInfo = groupInfos.get(i);
            if (removeGroupInfos.contains(groupInfo)) {
                removeGroup(groupInfo.cameraIndex, true);
            }
        }
    }

    /**
     * Gathers markers for every group, pairing marker j with show info j, and maps each marker id
     * to its show info for updateMarkerVisibility.
     */
    private void collectMarkers(@NonNull List<Marker> outMarkers, @NonNull Map<String, ElectronicEyeShowInfo> showInfoMap) {
        for (int i = 0; i < ListUtils.listSize(groupInfos); i++) {
            ElectronicEyeGroupInfo groupInfo = ListUtils.getListElement(groupInfos, i);
            if (groupInfo == null) {
                continue;
            }

            List<Marker> markers = markersByGroup.get(groupInfo.cameraIndex);
            for (int j = 0; j < groupInfo.getShowInfos().size(); j++) {
                ElectronicEyeShowInfo showInfo = groupInfo.getShowInfos().get(j);
                Marker marker = ListUtils.getListElement(markers, j);
                if (marker == null) {
                    continue;
                }
                if (showInfo != null) {
                    outMarkers.add(marker);
                    showInfoMap.put(marker.getId(), showInfo);
                }
            }
        }
        // Sorts by marker group, highest first, so those markers are placed before lower groups in
        // the collision pass; Collections.sort is stable, so equal groups keep route order.
        Collections.sort(outMarkers, new Comparator<Marker>() {
            @Override
            public int compare(Marker markerA, Marker markerB) {
                int groupA = MarkerUtils.getMarkerGroup(markerA);
                int groupB = MarkerUtils.getMarkerGroup(markerB);
                return groupB - groupA;
            }
        });
    }


    /**
     * An empty or null list clears everything. No saved path means a first build; a different path
     * or a changed list means a clear and full rebuild; otherwise groups are updated in place.
     */
    private void updateCameras(List<CameraInfo> newCameraInfoList, List<CameraInfo> oldCameraInfoList) {
        if (ListUtils.isListEmpty(newCameraInfoList)) {
            reset();
            return;
        }
        if (naviPath == null) {
            rebuildAll(newCameraInfoList);
        } else if (!naviPath.equals(Navigator.getInstance().getCurrentPath()) || isCameraListChanged(newCameraInfoList, oldCameraInfoList)) {
            reset();
            rebuildAll(newCameraInfoList);
        } else {
            // In-place path: groups are capped to getMaxGroupCount, passed groups are dropped, and
            // show infos are assigned using the surviving groups so each position keeps its
            // previous side where possible.
            List<ElectronicEyeGroupInfo> newGroupInfos = buildGroups(newCameraInfoList, getMaxGroupCount());
            removeStaleGroups(newGroupInfos);
            assignGroupShowInfo(newGroupInfos, groupInfos);
            boolean bChanged = false;
            // Groups are compared by position, so after removeStaleGroups the old and new lists
            // must start at the same camera.
            for (int i = 0; groupInfos.size() > i && newGroupInfos.size() > i; i++) {
                ElectronicEyeGroupInfo newGroupInfo = newGroupInfos.get(i);
                ElectronicEyeGroupInfo oldGroupInfo = groupInfos.get(i);
                if (isGroupChanged(oldGroupInfo, newGroupInfo)) {
                    groupInfos.set(i, newGroupInfo);
                    if (updateGroup(newGroupInfo, oldGroupInfo)) {
                        bChanged = true;
                    }
                }
            }
            // The flat list only changes when some group's marker count changed and markers were
            // recreated.
            if (bChanged) {
                rebuildMarkerList();
            }
            refreshOverlay();
        }
    }

    /**
     * The flag passed on is the inverse of the overlay option, and shouldShowEye hides every eye
     * when it is true, so eyes show only while the option reports cameras visible. Without overlay
     * options the flag stays false.
     */
    private void refreshOverlay() {
        boolean isCameraVisible = false;
        NaviViewOptions viewOptions = getViewOptions();
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null) {
            isCameraVisible = !overlayOptions.isCameraVisible();
        }
        refreshMarkers(isCameraVisible);
    }

    private void refreshMarkers(boolean isCameraVisible) {
        ArrayList<Marker> markers = new ArrayList<>();
        HashMap<String, ElectronicEyeShowInfo> showInfoMap = new HashMap<>();
        collectMarkers(markers, showInfoMap);
        updateMarkerVisibility(markers, showInfoMap, isCameraVisible);
    }

    /**
     * Adds show infos to one group, updating the shared count of show infos placed so far. A group
     * whose first item is hidden gets none. When two or more are already placed, the group is
     * farther than the first item's blow-up distance, or the first item has priority 3, the group
     * gets a single red-star show info holding that first item.
     */
    private void assignShowInfo(ElectronicEyeGroupInfo groupInfo, ElectronicEyeGroupInfo oldGroupInfo, @NonNull ElectronicEyeGroupShowResult showResult) {
        ElectronicEyeItemInfo firstItem = ListUtils.getListElement(groupInfo.getItems(), 0);
        if (firstItem == null || !firstItem.isShow()) {
            return;
        }
        if (showResult.count >= 2 || groupInfo.distance > firstItem.getFrontDistBlowUp() || firstItem.getPriorityType() == 3) {
            ElectronicEyeShowInfo redStarShowInfo = new ElectronicEyeShowInfo();
            redStarShowInfo.setShowType(3);
            redStarShowInfo.getItems().add(firstItem);
            groupInfo.getShowInfos().add(redStarShowInfo);
            return;
        }
        ElectronicEyeShowInfo normalShowInfo = null;
        // Otherwise items are merged into normal show infos: priority-3 items are skipped, and a
        // priority-1 item closes the current show info so the next item opens a new one. Example:
        // items with priorities 2, 1, 2 and count 0 give two show infos, the first holding two
        // items, raising count to 2.
        for (int i = 0; i < groupInfo.getItems().size() && showResult.count <= 2; i++) {
            ElectronicEyeItemInfo itemInfo = groupInfo.getItems().get(i);
            if (itemInfo.getPriorityType() != 3) {
                // Once two show infos exist, opening another is refused, but items may still join
                // one already open.
                if (showResult.count >= 2 && (itemInfo.getPriorityType() == 1 || normalShowInfo == null)) {
                    break;
                }
                if (normalShowInfo == null) {
                    normalShowInfo = new ElectronicEyeShowInfo();
                    normalShowInfo.setShowType(1);
                    // The side is picked from the count, the previous side and the old group's
                    // side, and stored as the new previous side so neighbouring icons alternate.
                    int side = getShowType(showResult.count, showResult.level, getGroupIconType(oldGroupInfo));
                    showResult.level = side;
                    normalShowInfo.setSide(side);
                    showResult.count++;
                    groupInfo.getShowInfos().add(normalShowInfo);
                }
                normalShowInfo.getItems().add(itemInfo);
                if (itemInfo.getPriorityType() == 1) {
                    normalShowInfo = null;
                }
            }
        }
    }

    /**
     * Returns true only when markers had to be recreated. With the same show-info count each
     * existing marker is updated in place with new options, visibility and tag; otherwise the old
     * markers are destroyed and new ones are made under the new camera index.
     */
    private boolean updateGroup(ElectronicEyeGroupInfo groupInfo, ElectronicEyeGroupInfo oldGroupInfo) {
        if (groupInfo.getShowInfos().size() == oldGroupInfo.getShowInfos().size()) {
            List<Marker> marker = markersByGroup.get(oldGroupInfo.cameraIndex);
            for (int i = 0; i < groupInfo.getShowInfos().size(); i++) {
                ElectronicEyeShowInfo showInfo = groupInfo.getShowInfos().get(i);
                Marker mapMarker = ListUtils.getListElement(marker, i);
                if (mapMarker == null) {
                    continue;
                }
                MarkerOptions options = ElectronicEyeMarkerHelper.buildMarkerOptions(showInfo, groupInfo, calcZIndex(groupInfo), iconCache);
                if (options != null) {
                    options.visible(shouldShowMarker(showInfo));
                    mapMarker.updateOptions(options);
                    mapMarker.setTag(options.getTag());
                }
            }
        } else {
            removeGroup(oldGroupInfo.cameraIndex, false);
            markersByGroup.put(groupInfo.cameraIndex, createMarkers(groupInfo));
            return true;
        }
        return false;
    }

    /**
     * Flattens markersByGroup, so the order follows HashMap iteration rather than route order;
     * visibility work takes its order from collectMarkers instead.
     */
    private void rebuildMarkerList() {
        allMarkers.clear();
        for (Map.Entry<Integer, List<Marker>> entry : markersByGroup.entrySet()) {
            allMarkers.addAll(entry.getValue());
        }
    }

    /**
     * One result object is shared across groups, so the count and last side carry from group to
     * group. Only the first min(max group count, list size) groups get show infos; a limit of 0
     * gives none.
     */
    private void assignGroupShowInfo(List<ElectronicEyeGroupInfo> newGroupInfos, List<ElectronicEyeGroupInfo> oldGroupInfos) {
        ElectronicEyeGroupShowResult level = new ElectronicEyeGroupShowResult();
        int count = Math.min(getMaxGroupCount(), ListUtils.listSize(newGroupInfos));
        for (int i = 0; i < count; i++) {
            ElectronicEyeGroupInfo info = ListUtils.getListElement(newGroupInfos, i);
            ElectronicEyeGroupInfo oldInfo = ListUtils.getListElement(oldGroupInfos, i);
            assignShowInfo(info, oldInfo, level);
        }
    }

    /**
     * Running state for assignShowInfo: count is how many normal show infos have been placed,
     * level the side given to the last one.
     */
    public static class ElectronicEyeGroupShowResult {
        public int level;
        public int count;
    }

    // Picks the side of a new show info from the number shown so far, the previous side and the old group's side
    private int getShowType(int matchCount, int matchLevel, int homologyType) {
        if (matchCount >= 2) {
            return 1;
        }
        // Alternate with the previous side
        if (matchLevel == 2) {
            return 1;
        }
        if (matchLevel == 1) {
            return 2;
        }
        if (homologyType != 0) {
            return homologyType;
        }
        return 1;
    }

    /**
     * Same flag handling as refreshOverlay, used when a marker is first built or updated, before
     * the collision pass refines it.
     */
    private boolean shouldShowMarker(ElectronicEyeShowInfo showInfo) {
        boolean isCameraVisible = false;
        NaviViewOptions viewOptions = getViewOptions();
        NaviViewOverlayOptions overlayOptions = viewOptions.getNaviViewOverlayOptions();
        if (overlayOptions != null) {
            isCameraVisible = !overlayOptions.isCameraVisible();
        }
        return shouldShowEye(showInfo, isCameraVisible);
    }

    /**
     * A negative cloud limit falls back to 5; zero stays zero.
     */
    private int getMaxGroupCount() {
        int maxCount = Navigator.getInstance().getCommonData().getCloudData().getCameraShowCountLimit();
        return maxCount < 0 ? 5 : maxCount;
    }

    private void reset() {
        clearAll(true);
    }

    private void removeMarker(Marker marker) {
        getMarkerCollision().removeMarker(marker);
    }

    /**
     * Returns early on null options; otherwise the given options' camera flag is passed straight
     * to refreshMarkers.
     */
    private void applyOverlayOptions(NaviViewOptions oldOptions) {
        if (oldOptions == null) {
            return;
        }
        NaviViewOverlayOptions overlayOptions = oldOptions.getNaviViewOverlayOptions();
        boolean isCameraVisible = overlayOptions.isCameraVisible();
        refreshMarkers(isCameraVisible);
    }
}
