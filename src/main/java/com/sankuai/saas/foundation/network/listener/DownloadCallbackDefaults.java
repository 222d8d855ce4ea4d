/*
 * Empty bodies behind DownloadCallback's default methods. Each one takes the calling callback plus
 * the event argument and does nothing, so an event that is not overridden is ignored.
 */
package com.sankuai.saas.foundation.network.listener;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.network.model.IDownloadInfo;

/**
 * {@link DownloadCallback} 各方法的空默认实现
 */
public final class DownloadCallbackDefaults {

  public static void onLoadStart(DownloadCallback callback,@NonNull IDownloadInfo downloadInfo) {}

  public static void onLoadComplete(
          DownloadCallback callback,@NonNull IDownloadInfo downloadInfo) {}

  public static void onLoadProgress(
          DownloadCallback callback,@NonNull IDownloadInfo downloadInfo) {}

  public static void onLoadTimeOut(DownloadCallback callback,Exception e) {}

  public static void onLoadFailure(DownloadCallback callback,Exception e) {}
}
