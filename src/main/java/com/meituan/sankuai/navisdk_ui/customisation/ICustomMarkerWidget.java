/*
 * Callback contract for creating, updating and removing map markers by string id, either one at a
 * time or in lists.
 */
package com.meituan.sankuai.navisdk_ui.customisation;

import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerConfigInfo;

import java.util.List;

public interface ICustomMarkerWidget {
    String buildMarkerId(MarkerConfigInfo markerConfigInfo);

    void updateMarker(String markerId, MarkerConfigInfo newMarkerConfigInfo);

    void removeMarker(String id);

    List<String> buildMarkerIds(List<MarkerConfigInfo> markerConfigInfos);

    void removeMarkers(List<String> ids);
}
