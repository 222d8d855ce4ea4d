/*
 * Listener for the life of a download task: start, progress, completion, timeout and failure.
 * Every method has a default that hands off to DownloadCallbackDefaults, so implementers override
 * only the events they care about.
 */
package com.sankuai.saas.foundation.network.listener;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.network.model.IDownloadInfo;

public interface DownloadCallback {
  /**
   * 下载任务开始会回调此方法
   *
   */
  default void onLoadStart(@NonNull IDownloadInfo downloadInfo) {
    DownloadCallbackDefaults.onLoadStart(this, downloadInfo);
  }
  /**
   * 下载任务完成后会回调此方法
   *
   */
  default void onLoadComplete(@NonNull IDownloadInfo downloadInfo) {
    DownloadCallbackDefaults.onLoadComplete(this, downloadInfo);
  }
  /** 下载任务进度回调此方法 */
  default void onLoadProgress(@NonNull IDownloadInfo downloadInfo) {
    DownloadCallbackDefaults.onLoadProgress(this, downloadInfo);
  }

  /** 下载超时 */
  default void onLoadTimeOut(Exception e) {
    DownloadCallbackDefaults.onLoadTimeOut(this, e);
  }

  /** 下载出现异常失败 */
  default void onLoadFailure(Exception e) {
    DownloadCallbackDefaults.onLoadFailure(this, e);
  }
}
