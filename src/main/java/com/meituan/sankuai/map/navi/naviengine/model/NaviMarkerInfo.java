/*
 * Describes one marker by an int markerType, an int coordIndex and a NaviLatLng point. The index
 * and the point are stored separately, and nothing here keeps them consistent.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviMarkerInfo {
	/**
	 * Marker type
	 */
	int markerType;
	int coordIndex;
	NaviLatLng coordPoint;

	/**
	 * Leaves markerType and coordIndex at 0 and coordPoint null until the setters run.
	 */
	public NaviMarkerInfo() {
	}

	public NaviMarkerInfo(int markerType, int coordIndex, NaviLatLng coordPoint) {
		this.markerType = markerType;
		this.coordIndex = coordIndex;
		this.coordPoint = coordPoint;
	}

	public int getCoordIndex() {
		return this.coordIndex;
	}

	public NaviLatLng getCoordPoint() {
		return this.coordPoint;
	}

	public int getMarkerType() {
		return this.markerType;
	}

	public void setCoordIndex(int coordIndex) {
		this.coordIndex = coordIndex;
	}

	public void setCoordPoint(NaviLatLng coordPoint) {
		this.coordPoint = coordPoint;
	}

	public void setMarkerType(int markerType) {
		this.markerType = markerType;
	}
}
