/*
 * Control surface for a dynamic map. Sources and layers are added, set from JSON strings and
 * removed by id. The map can also be styled, filtered, given markers and icons, shown, hidden,
 * reset or cleared.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;

public interface IDynamicMap {

    void setDynamicMapLayer(String layerId, String layerJson);

    void setDynamicMapSource(String sourceId, String sourceJson);

    void addDynamicMapSource(String sourceId, String sourceType, String sourceJson);

    void removeDynamicMapSource(String sourceId);

    /**
     * A layer is added with both its own id and a source id, plus a type and its JSON.
     */
    void addDynamicMapLayer(String layerId, String sourceId, String layerType, String layerJson);

    void removeDynamicMapLayer(String layerId);

    void showDynamicMap();

    void hideDynamicMap();

    /**
     * Visibility takes a policy string and its parameters as strings, plus a show flag.
     */
    void setDynamicMapVisible(String visiblePolicy, String visibilityParams, boolean isShow);

    /**
     * The property value is an int, and isClear is passed alongside it.
     */
    void setDynamicMapProperty(String layerId, String propertyName, int propertyValue, boolean isClear);

    void setDynamicMapStyle(String styleName, String styleValue);

    void setDynamicMapColor(String hotmapId, String colorName, int color);

    /**
     * Deprecated colour setter keyed by region name, kept beside setDynamicMapColor, which is
     * keyed by colour name.
     */
    @Deprecated
    void setLegacyDynamicMapColor(String hotmapId, String regionName, int color);

    void resetDynamicMap();

    /**
     * Icon and placeholder images are both passed as BitmapDescriptor objects.
     */
    void setDynamicMapIcon(BitmapDescriptor bitmapDescriptor);

    void setDynamicMapPlaceholder(BitmapDescriptor placeholderBitmapDescriptor);

    void addDynamicMapMarker(String markerId, String markerName, String dynamicEventType);

    void setDynamicMapFilter(String layerId, String filterFieldName);

    void removeDynamicMapGeoJSON(String layerId);

    void clearDynamicMap();

}
