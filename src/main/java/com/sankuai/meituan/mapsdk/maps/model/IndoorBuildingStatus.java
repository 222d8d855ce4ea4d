package com.sankuai.meituan.mapsdk.maps.model;

/**
 * Whether an indoor building is shown (IIndoorBuilding.getStatus).
 */
public enum IndoorBuildingStatus {
    ACTIVE, INACTIVE
}
