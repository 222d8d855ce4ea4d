/*
 * Keeps one shared set of GPS and upload settings, where remote Horn configuration overrides local
 * values. Setters change the local fields, skip null arguments and return this, so calls can be
 * chained on getInstance(). Each numeric getter asks Horn for its key and returns that value only
 * if Long.parseLong accepts it. Otherwise it returns the local field. Getters return strings, not
 * numbers, and isNeedGPS returns "TRUE" or "FALSE".
 */
package com.sankuai.saas.foundation.location.utils;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class LocationConfigurationImpl {
  /**
   * Lower bound enforced only by setGpsInterval: a request of 5000 ms is stored as 10000.
   */
  private static final long MIN_GPS_INTERVAL = 10 * 1000;// 最小GPS定位间隔
  /**
   * Eagerly created single instance; every setter changes this shared object.
   */
  private static final LocationConfigurationImpl ourInstance = new LocationConfigurationImpl();
  public static final String HORN_KEY_ENABLE_LOCATION_DISTANCE_REPORT =
      "enableLocationDistanceReport";
  public static final String HORN_KEY_UPLOAD_INTERVAL = "location_upload_interval";
  public static final String HORN_KEY_WIFI_UPLOAD_INTERVAL = "location_wifi_upload_interval";
  public static final String HORN_KEY_REPORT_DISTANCE = "location_report_distance";
  public static final String HORN_KEY_DISABLE_MATRIX_WIFI = "location_disable_matrix_wifi";
  public static final String HORN_KEY_GPS_INTERVAL = "location_gps_interval";
  public static final String HORN_KEY_MIN_DISTANCE = "location_gps_distance";
  public static final String HORN_KEY_NEED_GPS = "location_need_gps";

  /**
   * Local defaults, used only when Horn has no parseable value under the matching key.
   */
  private long gpsInterval = 30 * 1000;// 默认GPS定位间隔时间
  private long minDistance = 10;// 默认GPS定位间隔距离
  private long reportDistance = 100;
  private long uploadInterval = 30 * 1000;
  /**
   * Default for getWifiReportInterval, 180000 ms; no setter in this class changes it.
   */
  private long matrixUploadInterval = 3 * 60 * 1000;
  private boolean needGps = true;

  private LocationConfigurationImpl() {}

  /**
   * Parsing normalises the remote text, so "0060" comes back as "60". Text such as "abc" throws
   * inside the try and yields localDefault, the same result as a missing key.
   */
  private String getRemoteLong(String hornKey, String localDefault) {
    String result =
        BundlePlatform.getService(HornService.class).getString(hornKey, null); // 通过horn配置变更参数
    if (result != null) {
      try {
        return String.valueOf(Long.parseLong(result));
      } catch (Exception ignore) {
        return localDefault;
      }
    }
    return localDefault;
  }

  /**
   * Unlike the other lookups, this one passes "empower_native_config" before the key and falls
   * back to true; no local field can change the result.
   */
  public Boolean isEnableLocationDistanceReport() {
    return BundlePlatform.getService(HornService.class)
        .getBoolean(
            "empower_native_config",
            HORN_KEY_ENABLE_LOCATION_DISTANCE_REPORT,
            true); // 通过horn配置变更参数
  }

  /**
   * 设置更新 GPS 坐标的间隔时间
   *
   * @param interval 间隔时间，单位为毫秒，默认为 30 * 1000
   */
  public LocationConfigurationImpl setGpsInterval(@Nullable Long interval) {
    // Null leaves the current value unchanged; 45000 is stored as is, 9999 becomes 10000.
    if (interval != null) {
      // 设置的值不能太小
      if (interval < MIN_GPS_INTERVAL) {
        gpsInterval = MIN_GPS_INTERVAL;
      } else {
        gpsInterval = interval;
      }
    }
    return this;
  }

  /**
   * 获取单例对象
   */
  public static LocationConfigurationImpl getInstance() {
    return ourInstance;
  }

  /**
   * The Horn value wins whenever it parses as a long, so the setters only affect devices without
   * that remote key.
   */
  public String getGpsInterval() {
    return getRemoteLong(HORN_KEY_GPS_INTERVAL, String.valueOf(gpsInterval));
  }

  public String getMinDistance() {
    return getRemoteLong(HORN_KEY_MIN_DISTANCE, String.valueOf(minDistance));
  }

  public String getReportDistance() {
    return getRemoteLong(HORN_KEY_REPORT_DISTANCE, String.valueOf(reportDistance));
  }

  public String getReportInterval() {
    return getRemoteLong(HORN_KEY_UPLOAD_INTERVAL, String.valueOf(uploadInterval));
  }

  public String getWifiReportInterval() {
    return getRemoteLong(HORN_KEY_WIFI_UPLOAD_INTERVAL, String.valueOf(matrixUploadInterval));
  }

  /**
   * There is no local field for this flag; it is false unless Horn says otherwise.
   */
  public boolean isDisableMatrix() {
    return BundlePlatform.getService(HornService.class).getBoolean(HORN_KEY_DISABLE_MATRIX_WIFI, false);
  }

  /**
   * 获取是否需要GPS
   */
  public String isNeedGPS() {
    // 优先horn配置
    return BundlePlatform.getService(HornService.class).getBoolean(HORN_KEY_NEED_GPS, needGps)
        ? "TRUE"
        : "FALSE";
  }

  /**
   * 设置更新 GPS 坐标的最小距离
   *
   * @param interval 最小距离，单位为米，默认为 10 米
   */
  public LocationConfigurationImpl setMinDistance(@Nullable Long interval) {

    // No lower bound here, unlike the GPS interval, so 0 or negative values are stored unchanged.
    if (interval != null) {
      minDistance = interval;
    }
    return this;
  }

  /**
   * 设置是否需要GPS定位
   *
   * @param needGps 是否需要GPS定位
   */
  public LocationConfigurationImpl setNeedGps(@Nullable Boolean needGps) {
    // Null keeps the previous flag; isNeedGPS still lets Horn override it.
    if (needGps != null) {
      this.needGps = needGps;
    }
    return this;
  }

  /**
   * 设置上报距离
   */
  public LocationConfigurationImpl setReportDistance(@Nullable Long distance) {
    // Null keeps the current distance; the value is not range-checked.
    if (distance != null) {
      reportDistance = distance;
    }
    return this;
  }

  /**
   * 设置上传间隔
   */
  public LocationConfigurationImpl setUploadInterval(@Nullable Long interval) {
    // Null keeps the current interval; the value is not range-checked.
    if (interval != null) {
      uploadInterval = interval;
    }
    return this;
  }
}
