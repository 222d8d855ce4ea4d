/*
 * Contract for the network bundle's service. It hands out typed proxies for API interfaces and
 * sends ad hoc GET or POST requests as Rx Observables of either the body text or the raw body. It
 * also downloads a URL to a local path through a listener and uploads one file as a multipart form
 * with progress.
 */
package com.sankuai.saas.foundation.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.network.listener.DownloadCallback;
import com.sankuai.saas.foundation.network.model.Request;
import com.sankuai.saas.foundation.network.model.ResponseBody;
import com.sankuai.saas.foundation.network.model.UploadResult;

import java.io.File;
import java.util.Map;

import rx.Observable;

public interface ApiService {
  <T> T getApi(Class<T> apiClz);

  <T> T getApiWithMonitor(Class<T> apiClz);

  <T> T getApi(@NonNull String baseUrl, Class<T> apiClz);

  /**
   * In ApiServiceImpl, the overloads without a method argument always send GET, and this one sends
   * no extra headers.
   */
  Observable<String> sendRequest(@NonNull String url, @Nullable Map<String, Object> params);

  Observable<String> sendRequest(
      @NonNull String url, @Nullable Map<String, String> headers, @Nullable Map<String, Object> params);

  Observable<String> sendRequest(
      @NonNull String url,
      String method,
      @Nullable Map<String, String> headers,
      @Nullable Map<String, Object> params);

  Observable<String> sendRequest(@NonNull Request request);

  Observable<ResponseBody> sendRawRequest(
      @NonNull String url,
      String method,
      @Nullable Map<String, String> headers,
      @Nullable Map<String, Object> params);

  void download(String url, String localPath, DownloadCallback callback);

  /**
   * ApiServiceImpl emits progress results while the file is written, then one result carrying the
   * response body.
   */
  Observable<UploadResult> uploadFile(
      @NonNull String url,
      @Nullable Map<String, String> headers,
      @NonNull File file,
      @NonNull String mediaType,
      @NonNull String dispositionName);
}
