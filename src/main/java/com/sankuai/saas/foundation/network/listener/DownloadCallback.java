package com.sankuai.saas.foundation.network.listener;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.network.model.IDownloadInfo;

/**
 * Start, progress and complete get non-null download info. Timeout and failure get only the
 * exception.
 */
public interface DownloadCallback {
  /**
   * 下载任务开始会回调此方法
   *
   */
  void onLoadStart(@NonNull IDownloadInfo downloadInfo);
  /**
   * 下载任务完成后会回调此方法
   *
   */
  void onLoadComplete(@NonNull IDownloadInfo downloadInfo);
  /** 下载任务进度回调此方法 */
  void onLoadProgress(@NonNull IDownloadInfo downloadInfo);

  /** 下载超时 */
  void onLoadTimeOut(Exception e);

  /** 下载出现异常失败 */
  void onLoadFailure(Exception e);
}
