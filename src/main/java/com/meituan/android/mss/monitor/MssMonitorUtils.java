/*
 * Static helpers that report upload, download and auth metrics and page-view samples. init must
 * store the application context first, because every report passes appContext into a monitor
 * service. Each metric report builds a fresh MetricMonitorService, tags it, adds each measurement
 * as a one-element float list and sends it. reportPv goes through one shared BaseMonitorService
 * that is created on first use. On creation it fills appId and unionId from NVLinker if they were
 * not set.
 */
package com.meituan.android.mss.monitor;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;

import dianping.com.nvlinker.NVLinker;

import java.net.URL;
import java.util.Collections;

public class MssMonitorUtils {
  /**
   * Metric reports read this as is; it is filled from NVLinker only when getMonitorService runs.
   */
  public static int appId;
  public static String unionId;
  @SuppressLint("StaticFieldLeak")
  private static Context appContext;
  private static MonitorService monitorService;

  public static void reportDownload(String bizId, String code, long fileSize,
      long responseTime, boolean useStaticTunnel) {
    // A new service per call keeps tags from carrying over between reports.
    MetricMonitorService metricMonitorService =
        new MetricMonitorService(387, appContext);

    metricMonitorService.addTags("appId", String.valueOf(appId));
    metricMonitorService.addTags("bizId", bizId);
    metricMonitorService.addTags("code", code);
    metricMonitorService.addTags("networkTunnel", useStaticTunnel ? "StaticTunnel" : "NativeTunnel");
    // The float cast keeps about 24 bits of precision, so 16,777,217 bytes is sent as 16,777,216.
    metricMonitorService.addValues("s3_download_file_size",
        Collections.singletonList((float) fileSize));
    metricMonitorService.addValues("s3_download_response_time",
        Collections.singletonList((float) responseTime));
    metricMonitorService.send();
  }

  public static void reportUploadDefault(String bizId, String type, String code,
      long fileSize, long responseTime) {
    // Always tags the request as NativeTunnel.
    reportUpload(bizId, type, code, fileSize, responseTime, false);
  }


  public static void reportUpload(String bizId, String uploadType, String code,
      long fileSize, long responseTime, boolean useStaticTunnel) {
    MetricMonitorService metricMonitorService =
        new MetricMonitorService(387, appContext);

    metricMonitorService.addTags("appId", String.valueOf(appId));
    metricMonitorService.addTags("bizId", bizId);
    metricMonitorService.addTags("uploadType", uploadType);
    metricMonitorService.addTags("code", code);
    metricMonitorService.addTags("networkTunnel", useStaticTunnel ? "StaticTunnel" : "NativeTunnel");
    metricMonitorService.addValues("s3_upload_file_size",
        Collections.singletonList((float) fileSize));
    metricMonitorService.addValues("s3_upload_response_time",
        Collections.singletonList((float) responseTime));
    metricMonitorService.send();
  }


  public static void reportAuth(String bizId, String type, long responseTime) {
    MetricMonitorService metricMonitorService =
        new MetricMonitorService(387, appContext);

    metricMonitorService.addTags("appId", String.valueOf(appId));
    metricMonitorService.addTags("bizId", bizId);
    metricMonitorService.addTags("authMode", type);
    metricMonitorService.addValues("s3_get_auth_time",
        Collections.singletonList((float) responseTime));
    metricMonitorService.send();
  }

  private static MonitorService getMonitorService() {
    // Built once and reused by every later reportPv call.
    if (monitorService == null) {
      // 在debug模式下或者debug包打开调试开关可以看到详细日志，在使用前可以初始化该开关
      if (MssLog.isDebugEnabled()) {
        BaseMonitorService.DEBUG = true;
      }
      // A non-positive id is replaced.
      if (MssMonitorUtils.appId <= 0) {
        MssMonitorUtils.appId = NVLinker.getAppID();
      }
      if (StringUtils.isEmpty(MssMonitorUtils.unionId)) {
        MssMonitorUtils.unionId = NVLinker.getUnionID();
      }
      monitorService = new BaseMonitorService(appContext, MssMonitorUtils.appId) {
        // 必须提供具备唯一性的cmd，可以通过getCommand()方法从接口URL中获取
        @Override
        public String getCommand(String url) {
          try {
            URL uri = new URL(url);

            return uri.getHost() + uri.getPath();
          } catch (Exception e) {
            return "";
          }
        }

        @Override
        protected String getUnionid() {
          return MssMonitorUtils.unionId;
        }
      };
    }
    return monitorService;
  }


  /**
   * 调用此方法初始化
   */
  public static void init(Context context) {
    // The first context wins, and later calls are ignored.
    if (appContext == null) {
      appContext = context.getApplicationContext();
    }
  }

  public static void reportPv(String cmd, int code, int requestBytes, int responseBytes, int responseTime) {
    // The caller's cmd, code, byte counts and time are passed through. The other slots are fixed
    // at 0 or empty, and the sampling rate comes from MssCoreConfig.
    getMonitorService().pv4(0L, cmd, 0, 0, code, requestBytes, responseBytes, responseTime, "", "",
        MssCoreConfig.monitorSamplingRate);
  }
}
