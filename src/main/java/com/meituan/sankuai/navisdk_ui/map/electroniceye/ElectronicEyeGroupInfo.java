/*
 * Builds one group of speed cameras from a CameraInfo and keeps what marker building needs. The
 * first camera's coordinates stand for the group's position, and each non-null camera entry
 * becomes one ElectronicEyeItemInfo. The point index and camera distance are copied as they are.
 * Equality and hashing use only location and cameraIndex, so two groups at the same point and
 * index count as the same group even if their distance or items differ. This class never fills
 * showInfos; getShowInfos hands out the list itself so other code can fill it.
 */
package com.meituan.sankuai.navisdk_ui.map.electroniceye;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.tbt.model.CameraInfo;
import com.meituan.sankuai.navisdk.tbt.model.SingleCameraInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ElectronicEyeGroupInfo {

    /**
     * ElectronicEyeMarkerHelper compares these against ElectronicEyeShowInfo.getShowType(): 1
     * builds a side bubble, 3 builds a centered single icon, and 4 or any other value builds no
     * marker.
     */
    public final static int TYPE_GROUP = 1;
    public final static int TYPE_SINGLE = 3;
    public final static int TYPE_EXTRA = 4;

    /**
     * Copied from info.pointIndex. Together with location it decides equals and hashCode.
     */
    public int cameraIndex;
    /**
     * Copied from info.cameraDistance. It is not part of equality. The marker helper formats it as
     * the bubble's distance label.
     */
    public float distance;
    public LatLng location;
    /**
     * Holds one entry per non-null camera, in input order. Skipped nulls mean an index here can
     * differ from the same camera's index in cameraInfos.
     */
    @NonNull
    private final List <ElectronicEyeItemInfo> items = new ArrayList <>();
    /**
     * Nothing in this class adds to this list. The getter returns the field itself, so changes
     * made through it show up here.
     */
    @NonNull
    private final List <ElectronicEyeShowInfo> showInfos = new ArrayList <>();

    public ElectronicEyeGroupInfo(@NonNull CameraInfo info) {
        // The first camera's coordinates stand for the whole group; location stays null if it is missing.
        SingleCameraInfo singleCameraInfo = ListUtils.getListElement(info.cameraInfos, 0);
        location = singleCameraInfo == null ? null : new LatLng(singleCameraInfo.lat, singleCameraInfo.lng);
        // size() is called directly on info.cameraInfos, so that list must not be null.
        for (int i = 0; i < info.cameraInfos.size(); i++) {
            SingleCameraInfo cameraInfo = info.cameraInfos.get(i);
            // A null entry is reported through a Statistic monitor event and then left out of
            // items.
            if (cameraInfo == null) {
                Statistic.newEntity().monitor(ElectronicEyeGroupInfo.class, "ElectronicEyeGroupInfo", "SingleCameraInfo is null");
                continue;
            }
            ElectronicEyeItemInfo itemInfo = new ElectronicEyeItemInfo();
            itemInfo.setCameraType(cameraInfo.cameraType);
            itemInfo.setFrontDistBlowUp(cameraInfo.frontDistBlowUp);
            itemInfo.setSpeedLimit(cameraInfo.speedLimit);
            itemInfo.setPriorityType(cameraInfo.priorityType);
            itemInfo.setShow(cameraInfo.isShow);
            items.add(itemInfo);
        }
        cameraIndex = info.pointIndex;
        distance = info.cameraDistance;
    }

    @NonNull
    public List <ElectronicEyeItemInfo> getItems() {
        return items;
    }

    @NonNull
    public List <ElectronicEyeShowInfo> getShowInfos() {
        return showInfos;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // getClass() rather than instanceof keeps equality symmetric if a subclass appears.
        if (other == null || getClass() != other.getClass()) return false;
        ElectronicEyeGroupInfo info = (ElectronicEyeGroupInfo) other;
        // distance and items are deliberately ignored, so a hash set or map of groups keeps the
        // first entry for a given point even when later data has a new distance.
        return Objects.equals(info.location, location) && cameraIndex == info.cameraIndex;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps the equals/hashCode contract.
        return Objects.hash(location, cameraIndex);
    }

    @Override
    public String toString() {
        return "MTNaviElectronicEyeInfo{" +
                "distance=" + distance +
                ", cameraIndex=" + cameraIndex +
                ", latitude=" + location.latitude +
                ", longitude=" + location.longitude +
                '}';
    }
}
