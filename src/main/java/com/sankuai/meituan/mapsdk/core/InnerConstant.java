/*
 * Holds the fixed values shared inside the map SDK core: string keys for delegate callbacks,
 * feature properties, indoor data and reported events, plus reference coordinates, durations, zoom
 * values and a few numbered levels. Every member is a static final field and the constructor
 * always throws, so the class carries no instance state and each value is read straight from the
 * class.
 */
package com.sankuai.meituan.mapsdk.core;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.Locale;

/**
 * 内部使用的常量类
 */
public final class InnerConstant {

    /**
     * A true flag kept as the one-character text "1" rather than as a boolean.
     */
    public static final String trueValue = "1";

    /**
     * Sentinel -1.0f for a float that has no value set; zeroValue beside it is the matching long
     * zero.
     */
    public static final float noValue = -1.0f;
    public static final long zeroValue = 0;

    /**
     * Each delegate key shares the same mtmapsdk_delegate_ prefix and differs only in the
     * lowercase callback name after it.
     */
    public static final String delegateDidUpdateUserLocation = "mtmapsdk_delegate_didupdateuserlocation";
    public static final String delegateDidUpdateUserHeading = "mtmapsdk_delegate_didupdateuserheading";
    public static final String delegateRegionWillChangeAnimated = "mtmapsdk_delegate_regionwillchange_animated";
    public static final String delegateRegionDidChangeAnimated = "mtmapsdk_delegate_regiondidchange_animated";
    public static final String delegateOnTapClick = "mtmapsdk_delegate_ontapclick";
    public static final String delegateWillStartLocatingUser = "mtmapsdk_delegate_willstartlocatinguser";
    public static final String delegateDidStopLocatingUser = "mtmapsdk_delegate_didstoplocatinguser";

    /**
     * Ends in an underscore, so appending an identifier such as abc yields dynamicsource_abc.
     */
    public static final String dynamicSourcePrefix = "dynamicsource_";

    /**
     * Indoor property names; floorName and floorNum are single values, while floorNames and
     * floorNums further down are their plural forms.
     */
    public static final String indoorId = "indoorid";
    public static final String renderKind = "renderkind";
    public static final String renderName = "rendername";
    public static final String floorName = "floorname";
    public static final String floorNum = "floornum";
    public static final String userId = "userid";

    public static final String indoorPoi = "indoor_poi";

    public static final String poiId = "poiid";
    public static final String poiName = "poiname";
    public static final String rank = "rank";
    public static final String renderVersion = "render_ver";
    public static final String mapSdkVersion = "mapsdk_ver";

    public static final String floorNames = "floornames";
    public static final String floorNums = "floornums";
    public static final String dFloorName = "dfloorname";
    public static final String dFloorNum = "dfloornum";
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";

    public static final String customData = "custom_data";
    /**
     * 150 milliseconds, with the unit carried in the name as in durationMs1000.
     */
    public static final long durationMs150 = 150;

    public static final String indoorBuildingLayer = "sankuai--indoor_building";

    /**
     * Although public, any call throws UnsupportedOperationException, so no instance can be
     * created and members are reached only statically.
     */
    public InnerConstant() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }

    public static final String originalRank ="originalRank";
    public static final String keysProperty ="__keys__";
    public static final String aggregateFeatureIds = "aggregate-feature-ids";
    public static final String dynamicDisableTouch = "dynamic-disable-touch";
    public static final String mapRenderSourceLayer = "maprender-sourcelayer";
    public static final String renderStyleSourceLayer = "render-style-sourcelayer";
    /**
     * Several layer ids packed into one string; splitting on ';' yields five ids, each starting
     * with sankuai--.
     */
    public static final String labelLayers = "sankuai--poiLabel;sankuai--indoor_poi;sankuai--stationLabel;sankuai--aoiLabel;sankuai--placeLabel";
    public static final String clickMarkerEvent = "mtmapsdk_click_marker";
    public static final String overview = "overview";

    /**
     * Fixed points built once when the class loads and shared by every reader, with latitude as
     * the first argument and longitude as the second.
     */
    public static final LatLng beijingCenter = new LatLng(39.90921, 116.397486);
    public static final LatLng hongKongCenter = new LatLng(22.31934431972942, 114.16934734218363);
    // Web墨卡托投影下地球周长的一半（米）
    public static final double earthCircumference = 2.0037508342789244E07;
    /**
     * Locale.US keeps ASCII digits and a dot as the decimal separator, so formatted numbers do not
     * change with the device locale.
     */
    public static final Locale localeUs = Locale.US;

    public static final String mmrQuery = "mmr.query";

    public static final float defaultPadding = 10;

    /**
     * Equal to maxZoom further down; both are 17.
     */
    public static final int defaultZoom = 17;
    public static final int defaultLimit = 1000;

    public static final String keyParam = "key";
    public static final String apiBaseUrl = "http://api.map.staging.example/";
    public static final String lbsBaseUrl = "https://maps.example/";
    public static final String yuanjiaoSdf = "yuanjiao1_sdf";
    /**
     * Both are 300 ms, but one is typed long and the other int, so pick the one that matches the
     * target parameter instead of casting.
     */
    public static final long animationDuration = 300;
    public static final int animationDelayMs = 300;

    public static final long durationMs1000 = 1000;

    //SDK tag
    public static final String logTag = "MeituanMapSDK";


    // 关键事件
    public static final String initEvent = "mtmapsdk_init";
    /**
     * Like the delegate keys, these event names carry the mtmapsdk_ prefix; the camel-case keys
     * from containerBiz onward have no prefix.
     */
    public static final String loadingDurationEvent = "mtmapsdk_loading_duration";
    public static final String lifecycleDurationEvent = "mtmapsdk_lifecycle_duration";
    public static final String getUserLocationEvent = "mtmapsdk_get_userlocation";
    public static final String setUserTrackingModeEvent = "mtmapsdk_set_usertrackingmode";
    public static final String addOneAnnotationEvent = "mtmapsdk_add_one_annotation";
    public static final String removeOneAnnotationEvent = "mtmapsdk_remove_one_annotation";
    public static final String addDynamicAnnotationEvent = "mtmapsdk_add_dynamic_annotation";
    public static final String containerBiz = "containerBiz";
    public static final String containerPlatform = "containerPlatform";
    public static final String esVersion = "esVersion";
    public static final String deviceModel = "deviceModel";
    public static final String osVersion = "osVersion";
    public static final String mapPoi = "map_poi";
    public static final String mapAoi = "map_aoi";
    public static final String mapBitmap = "map_bitmap";
    public static final String mapAoiClickLatLng = "map_aoi_click_lat_lng";
    /**
     * Property keys mix hyphen and underscore styles (sort-key, parent_id, data-source), so they
     * must be matched exactly as written.
     */
    public static final String idKey = "id";
    public static final String sortKey = "sort-key";
    public static final String parentId = "parent_id";
    public static final String dataSource = "data-source";
    public static final String extraData = "extra-data";
    public static final int maxZoom = 17;

    /**
     * Named small integers 1 to 5 and 10, each equal to the number in its name.
     */
    public static final int levelOne = 1;
    public static final int levelTwo = 2;
    public static final int levelThree = 3;
    public static final int levelFour = 4;
    public static final int levelFive = 5;
    public static final int levelTen = 10;

}
