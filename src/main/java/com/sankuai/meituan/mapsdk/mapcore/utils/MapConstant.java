/*
 * Shared constants for the map SDK: coordinate ranges, default zoom, storage and config names,
 * service base addresses, handler message codes and default map centres. InnerUtils reads
 * DEFAULT_ZOOM, RENDER_URL_KEY, LBS_BASE_URL and the four centre points to build a default camera.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import com.sankuai.meituan.mapsdk.maps.model.CoordinateType;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * map 常量类
 */
public final class MapConstant {

    /** 地球半径*/
    public static final int   EARTH_RADIUS              = 6378137;
    /** 最小纬度*/
    public static final double MIN_LATITUDE             = -90;

    /** 最大纬度*/
    public static final double MAX_LATITUDE             = 90;
    /** 最小经度*/
    public static final double MIN_LONGITUDE            = -180;
    /** 最大经度*/
    public static final double MAX_LONGITUDE            = 180;
    /** 地图 纬度 限制*/
    public static final double LATITUDE_LIMIT            = 65.0;

    /**
     * Zoom of the default camera that InnerUtils builds when map options carry no camera position.
     */
    public static final float  DEFAULT_ZOOM             = 10f;

    /**
     * 原点值
     */
    public static final double ORIGIN_VALUE             =0.0;

    /**
     * sdk 名称
     */
    public static final String MAP_SDK_NAME             ="map_sdk";

    /**
     * config
     */
    public static final String CONFIG_NAME              ="map_config";
    /**
     * db
     */
    public static final String DB_PATH                  ="mtmap/mtmap.db";
    public static final boolean   ENABLED               =true;

    public static final int CACHE_LIMIT                =300;

    public static final String INITIALIZER_CLASS_NAME = "com.sankuai.meituan.mapsdk.api.MapInitializer";

    /**
     * Key looked up in the compass config; the host of the value found is compared with the host
     * of LBS_BASE_URL.
     */
    public static final String RENDER_URL_KEY = "Map.RenderURL";

    public static final String API_BASE_URL                   = "https://map-api.example/";

    /**
     * Only the host part of this address is used when InnerUtils chooses the default centre.
     */
    public static final String LBS_BASE_URL                     = "https://lbs-api.example/";

    public static final int HANDLER_MSG_FIRST = 1000;

    public static final int HANDLER_MSG_SECOND = 1001;

    public static final int HANDLER_MSG_THIRD = 1002;
    /* 北京中心点 GCJ02 */
    public static final LatLng BEIJING_GCJ02_CENTER = new LatLng(39.90921, 116.397486);

    /* 北京中心点 WGS84 */
    public static final LatLng BEIJING_WGS84_CENTER = new LatLng(39.907808736524586, 116.39124480837441);

    /**
     * Hong Kong centre in WGS84 coordinates. It is picked when the render host matches the LBS
     * host and the options ask for WGS84, or use another type with payType 8.
     */
    public static final LatLng HONG_KONG_WGS84_CENTER = new LatLng(22.31934431972942, 114.16934734218363);

    /**
     * The same Hong Kong centre expressed in GCJ02 coordinates; it is picked for GCJ02 options and
     * for other types when payType is not 8.
     */
    public static final LatLng HONG_KONG_GCJ02_CENTER = new LatLng(22.316595208938224, 114.17431455419867);

    /* default coordinate type */
    public static final CoordinateType DEFAULT_COORDINATE_TYPE = CoordinateType.DEFAULT;
}
