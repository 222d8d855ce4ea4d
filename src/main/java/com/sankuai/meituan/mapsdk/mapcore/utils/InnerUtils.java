/*
 * Reads the map API key from the app manifest's metadata and caches it for the whole process,
 * checks that a key looks usable, and fills in a default camera position on map options that lack
 * one. getApiKey loads the key once under a class lock, and the volatile field lets later callers
 * on any thread see the cached value without locking. withDefaultCameraPosition reads the render
 * address from the global compass config and compares its host with the host of LBS_BASE_URL. That
 * comparison chooses between Hong Kong and Beijing centre points, and the chosen point is shown at
 * DEFAULT_ZOOM.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.interfaces.CompassConfig;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CoordinateType;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;

/**
 * 内部工具类
 */
public final class InnerUtils {

    /**
     * Null until the first lookup with a non-null context; after that it holds the manifest value
     * or "", so the manifest is never read again.
     */
    private static volatile String apiKey = null;

    private static final String sdkTag = "MeituanMapSDK"; // apiKey对应meta的key

    private static String legacyKey = null;

    /**
     * 从 manifest 中获取配置的 key 值
     *
     * @param context 上下文信息
     * @return apiKey 值
     */
    public static String getApiKey(Context context) {
        // With no context nothing can be loaded, so this returns whatever is cached, which is
        // still null if no earlier call passed a context.
        if (context == null) {
            return apiKey;
        }
        if (apiKey == null) {
            synchronized (InnerUtils.class) {
                // This second check inside the lock stops two threads that both saw null from
                // reading the manifest twice.
                if (apiKey == null) {
                    try {
                        apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA).metaData.getString(sdkTag);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtil.logStackTrace(Log.getStackTraceString(e));
                    } catch (Exception e) {
                        // An application without a meta-data block has a null metaData, and the
                        // exception from calling getString on it is caught here.
                        LogUtil.logStackTrace(Log.getStackTraceString(e));
                    }
                    // Caching "" on failure or on a missing entry means a bad manifest is not
                    // retried on later calls.
                    if (apiKey == null) {
                        apiKey = "";
                    }
                }
            }
        }
        return apiKey;
    }

    @Deprecated
    public static String getLegacyKey() {
        return legacyKey;
    }

    @Deprecated
    public static void setLegacyKey(String legacyKey) {
        InnerUtils.legacyKey = legacyKey;
    }


    public static boolean isValidKey(String apiKey) {
        // Length is counted after trimming, so a 20-character key padded with spaces passes, while
        // 19 characters plus padding fail.
        return !TextUtils.isEmpty(apiKey) && apiKey.trim().length() >= 20;
    }

    public static MapViewOptions withDefaultCameraPosition(MapViewOptions mapViewOptions, int payType) {
        // A null argument yields fresh options, while non-null options are changed in place and
        // returned; an existing camera position is never replaced.
        MapViewOptions res = mapViewOptions != null ? mapViewOptions : new MapViewOptions();
        if (res.getCameraPosition() == null) {
            CoordinateType coordinateType = res.getCoordinateType();
            LatLng target;
            CompassConfig config = MapsInitializer.getCompassConfig();
            Uri lbsBaseUrl = Uri.parse(MapConstant.LBS_BASE_URL);
            Uri renderUrl;
            // 渲染地址与 LBS 服务同域名时使用香港中心点
            if (config != null && lbsBaseUrl.getHost() != null
                    && (renderUrl = Uri.parse(config.getConfigValue(MapConstant.RENDER_URL_KEY))) != null
                    && lbsBaseUrl.getHost().equals(renderUrl.getHost())) {
                // Example: GCJ02 options whose render host equals the LBS host get
                // HONG_KONG_GCJ02_CENTER. Any other coordinate type gets the WGS84 centre only
                // when payType is 8.
                switch (coordinateType) {
                    case GCJ02:
                        target = MapConstant.HONG_KONG_GCJ02_CENTER;
                        break;
                    case WGS84:
                        target = MapConstant.HONG_KONG_WGS84_CENTER;
                        break;
                    default:
                        target = (payType == 8) ? MapConstant.HONG_KONG_WGS84_CENTER : MapConstant.HONG_KONG_GCJ02_CENTER;
                        break;
                }
            } else {
                // Without a matching render host, every type other than WGS84 gets the Beijing
                // GCJ02 centre.
                switch (coordinateType) {
                    case GCJ02:
                        target = MapConstant.BEIJING_GCJ02_CENTER;
                        break;
                    case WGS84:
                        target = MapConstant.BEIJING_WGS84_CENTER;
                        break;
                    default:
                        target = MapConstant.BEIJING_GCJ02_CENTER;
                        break;
                }
            }
            CameraPosition cameraPosition = new CameraPosition.Builder().target(target).zoom(MapConstant.DEFAULT_ZOOM).build();
            res.setCameraPosition(cameraPosition);
        }
        return res;
    }

    private InnerUtils() {
    }

}
