/*
 * Routes framework logging by build mode. When BundleContext.isDebug() is true, messages go to
 * logcat under one tag as "step ---> message". Otherwise each log* method forwards to the matching
 * OnErrorReportCallback method, if a callback has been set. Outside debug mode with no callback
 * nothing is recorded, and logDebug never reports. The constructor throws, so the class cannot be
 * instantiated.
 */
package com.sankuai.saas.framework.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.lang.reflect.Method;

/**
 * bundle日志工具
 */
public final class BundleLog {

  private BundleLog() {
    throw new IllegalStateException("shouldn't init instance");
  }

  private static final String TAG = "BundleFramework";

  /**
   * Receiver for non-debug reports; each method matches one log* method below, which fills the
   * parameters from its own arguments.
   */
  public interface OnErrorReportCallback {
    /**
     * 上报框架中的一般性信息
     */
    void onMessage(String message);

    /**
     * 上报框架中未被捕获的异常
     */
    void onException(String msg,@NonNull Throwable e);

    /**
     * 上报服务invoke时出现的未被捕获的异常
     */
    void onServiceException(@NonNull Method method, String msg, @NonNull Throwable e);

    /**
     * 上报条件执行时的异常
     */
    void onConditionException(
            @NonNull String rawUri, @NonNull ConditionInfo conditionInfo, @NonNull RouteMessage routeMessage, String msg, @Nullable Throwable e);

    /**
     * 上报执行路由时的异常
     */
    void onRouteException(
            @Nullable String rawUri,
            @Nullable RouteInfo routeInfo,
            @Nullable RouteMessage routeMessage,
            String msg,
            @Nullable Throwable e);
  }

  /**
   * Assigned by the host and read on every log call; null silences all non-debug reporting.
   */
  @Nullable public static OnErrorReportCallback errorReportCallback;

  public static void logDebug(@NonNull final String step, @NonNull final String msg) {
    if (BundleContext.isDebug()) {
      Log.d(TAG, step + " ---> " + msg);
    }
  }

  /**
   * Outside debug mode the step label is dropped; only msg and the throwable reach onException.
   */
  public static void logException(@NonNull final String step, @NonNull String msg,final Throwable throwable){
    if (BundleContext.isDebug()) {
      Log.d(TAG, step + " ---> " + msg,throwable);
    } else {
      if (errorReportCallback != null) {
        errorReportCallback.onException(msg,throwable);
      }
    }
  }

  /**
   * The Method is passed through so the receiver can tell which service call failed.
   */
  public static void logServiceException(
      final @NonNull String step,
      final @NonNull Method method,
      final @NonNull String message,
      final Throwable e) {
    if (BundleContext.isDebug()) {
      Log.d(TAG, step + " ---> " + message, e);
    } else {
      if (errorReportCallback != null) {
        errorReportCallback.onServiceException(method, message, e);
      }
    }
  }

  /**
   * The raw URI given to the callback is read from routeMessage, so routeMessage must be non-null
   * outside debug mode.
   */
  public static void logConditionException(
      final @NonNull String step,
      final @NonNull ConditionInfo info,
      @NonNull final RouteMessage routeMessage,
      final @NonNull String message,
      final @Nullable Throwable e) {
    if (BundleContext.isDebug()) {
      Log.d(TAG, step + " ---> " + message, e);
    } else {
      if (errorReportCallback != null) {

        errorReportCallback.onConditionException(
            routeMessage.getRawUri(), info, routeMessage, message, e);
      }
    }
  }

  public static void logRouteException(
      final @NonNull String step,
      final @NonNull RouteInfo info,
      @NonNull final RouteMessage routeMessage,
      final @NonNull String message,
      final @Nullable Throwable e) {
    if (BundleContext.isDebug()) {
      Log.d(TAG, step + " ---> " + message, e);
    } else {
      if (errorReportCallback != null) {
        errorReportCallback.onRouteException(
            routeMessage.getRawUri(), info, routeMessage, message, e);
      }
    }
  }

  /**
   * For failures where only a raw URI is known; the callback receives null route info and route
   * message.
   */
  public static void logUriRouteException(
      final @NonNull String step,
      final @Nullable String rawUri,
      final @NonNull String message,
      final @Nullable Throwable e) {
    if (BundleContext.isDebug()) {
      Log.d(TAG, step + " ---> " + message, e);
    } else {
      if (errorReportCallback != null) {
        errorReportCallback.onRouteException(rawUri, null, null, message, e);
      }
    }
  }
}
