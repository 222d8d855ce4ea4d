/*
 * Registered bundle implementation of ApiService. Typed proxies come from a per-interface cache of
 * PosNetworkModuleBase instances, created lazily with double-checked locking. Each ad hoc request
 * resolves the BasicApi proxy from that cache, sends GET with query parameters or POST with a JSON
 * body, and posts a request message through MessagePoster after each response. Uploads merge
 * byte-progress callbacks and the final response into one PublishSubject. Downloads forward
 * MultiDownloadManager callbacks to the caller, wrapping each DownloadInfo as DownloadInfoImpl.
 */
package com.sankuai.saas.foundation.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.meituan.android.downloadmanager.MultiDownloadManager;
import com.meituan.android.downloadmanager.callback.DownloadCallBackV2;
import com.meituan.android.downloadmanager.model.DownloadInfo;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.network.api.BasicApi;
import com.sankuai.saas.foundation.network.component.MessagePoster;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.network.internal.PosNetworkModuleBase;
import com.sankuai.saas.foundation.network.listener.DownloadCallback;
import com.sankuai.saas.foundation.network.model.DownloadInfoImpl;
import com.sankuai.saas.foundation.network.model.Request;
import com.sankuai.saas.foundation.network.model.ResponseBody;
import com.sankuai.saas.foundation.network.model.ResponseBodyImpl;
import com.sankuai.saas.foundation.network.model.UploadResult;
import com.sankuai.saas.foundation.network.utils.ConvertUtils;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@Service(service = ApiService.class)
final class ApiServiceImpl extends ABundleService implements ApiService {

  private final String TAG = "ApiServiceImpl";

  /**
   * Keyed by the interface's fully qualified name, so each API interface shares one module across
   * threads; this class only adds entries.
   */
  private final Map<String, PosNetworkModuleBase> netModuleMap = new ConcurrentHashMap<>();

  ApiServiceImpl() {
  }

  /**
   * Rejects a null or non-interface class before any lookup. A cache hit returns without locking,
   * and a miss falls through to loadNetModule.
   */
  private <T> PosNetworkModuleBase<T> getNetModule(Class<T> apiClz) {
    Preconditions.requireNonNullWithMessage(apiClz,"the api class must be not null");
    Preconditions.checkStateWithMessage(apiClz.isInterface(), "only support the interface type api class");
    PosNetworkModuleBase<T> netModuleBase = netModuleMap.get(apiClz.getName());
    if (null == netModuleBase) {
      netModuleBase = loadNetModule(apiClz);
    }
    return netModuleBase;
  }

  @NonNull
  private <T> PosNetworkModuleBase<T> loadNetModule(Class<T> apiClz) {
    PosNetworkModuleBase<T> netModuleBase = netModuleMap.get(apiClz.getName());
    if (null == netModuleBase) {
      // The second read under the lock stops two racing threads from both creating and storing a
      // module for the same class.
      synchronized (netModuleMap) {
        netModuleBase = netModuleMap.get(apiClz.getName());
        if (null == netModuleBase) {
          netModuleBase = new PosNetworkModuleBase<>(apiClz);
          netModuleMap.put(apiClz.getName(), netModuleBase);
        }
      }
    }
    return netModuleBase;
  }

  @Override
  public void download(String url, String localPath, DownloadCallback callback) {
    // Passes the app UUID and an empty string as extra arguments to the download manager. Every
    // callback checks the listener for null, so with a null listener the download still runs and
    // only start, completion and failure are logged.
    MultiDownloadManager.getInstance(SaContext.getContext())
        .downloadWithCallbackV2(
            url,
            localPath,
            SaContext.getUuidAndReportIfEmpty(),
            "",
            new DownloadCallBackV2() {
              @Override
              public void onLoadFailure(Exception e) {
                SaLogger.debug(TAG, "onLoadFailure  : " + localPath);
                if (null != callback) {
                  callback.onLoadFailure(e);
                }
              }

              @Override
              public void onLoadComplete(@NonNull DownloadInfo downloadInfo) {
                SaLogger.debug(TAG, "onLoadComplete  : " + downloadInfo.filePath);
                if (null != callback) {
                  // The library's DownloadInfo is wrapped by DownloadInfoImpl.newInstance before
                  // it reaches the caller's listener.
                  callback.onLoadComplete(DownloadInfoImpl.newInstance(downloadInfo));
                }
              }

              @Override
              public void onLoadProgress(@NonNull DownloadInfo downloadInfo) {
                if (null != callback) {
                  callback.onLoadProgress(DownloadInfoImpl.newInstance(downloadInfo));
                }
              }

              @Override
              public void onLoadStart(@NonNull DownloadInfo downloadInfo) {
                SaLogger.debug(TAG, "start download : " + localPath);
                if (null != callback) {
                  callback.onLoadStart(DownloadInfoImpl.newInstance(downloadInfo));
                }
              }

              @Override
              public void onLoadTimeOut(Exception e) {
                if (null != callback) {
                  callback.onLoadTimeOut(e);
                }
              }
            });
  }

  @Override
  public <T> T getApi(Class<T> apiClz) {
    return getNetModule(apiClz).getApi();
  }

  @Override
  public <T> T getApi(@NonNull String baseUrl, Class<T> apiClz) {
    return getNetModule(apiClz).getApi(baseUrl);
  }

  @Override
  public Observable<String> sendRequest(@NonNull String url, @Nullable Map<String, Object> params) {
    return sendRequest(url, "GET", null, params);
  }

  @Override
  public Observable<String> sendRequest(
      @NonNull String url,
      @Nullable Map<String, String> headers,
      @Nullable Map<String, Object> params) {
    return sendRequest(url, "GET", headers, params);
  }

  @Override
  public Observable<String> sendRequest(@NonNull Request request) {
    // Unpacks the Request model into the four-argument form, so its method string chooses GET or
    // POST by the same rules.
    return sendRequest(request.getUrl(), request.getMethod(), request.getHeader(), request.getParams());
  }

  @Override
  public Observable<ResponseBody> sendRawRequest(
      @NonNull final String url,
      String method,
      @Nullable final Map<String, String> headers,
      @Nullable final Map<String, Object> params) {

    // fromCallable defers the BasicApi lookup to subscription time, so a failure to build the
    // proxy arrives as onError rather than being thrown by this call.
    return Observable.fromCallable(() -> getApi(BasicApi.class))
        .flatMap(
            basicApi -> {
              // Case-insensitive, so "get" also takes this branch. params become query parameters,
              // and headers pass through filterEmptyHeaders.
              if ("GET".equalsIgnoreCase(method)) {
                return basicApi.getRawRequest(
                    url, ConvertUtils.filterEmptyHeaders(headers), ConvertUtils.convertQueries(params));
              }

              if ("POST".equalsIgnoreCase(method)) {
                // A null params map is serialized as an empty JSON object, so the body is {}.
                String jsonBody = JSON.toJSONString(CollectionUtils.emptyIfNull(params));
                return basicApi.postRawRequest(
                    url,
                    ConvertUtils.filterEmptyHeaders(headers),
                    RequestBodyBuilder.build(jsonBody.getBytes(), "application/json; charset=utf-8"));
              }

              // Any other method, including null or PUT, fails the stream with ResponseError code
              // -2 and a localized system-error message.
              throw new ResponseError(
                  -2,
                  SaContext.getContext().getString(R.string.saas_foundation_network_text_system_exception),
                  null);
            })
        .doOnNext(responseBody -> MessagePoster.getInstance().postRequestMsg(url))
        .map(ResponseBodyImpl::new);
  }

  @Override
  public Observable<String> sendRequest(
      @NonNull final String url,
      String method,
      @Nullable final Map<String, String> headers,
      @Nullable final Map<String, Object> params) {

    return Observable.fromCallable(() -> getApi(BasicApi.class))
        .flatMap(
            basicApi -> {
              if ("GET".equalsIgnoreCase(method)) {
                return basicApi.getRawRequest(
                    url, ConvertUtils.filterEmptyHeaders(headers), ConvertUtils.convertQueries(params));
              }

              if ("POST".equalsIgnoreCase(method)) {
                String jsonBody = JSON.toJSONString(CollectionUtils.emptyIfNull(params));
                return basicApi.postRawRequest(
                    url,
                    ConvertUtils.filterEmptyHeaders(headers),
                    RequestBodyBuilder.build(jsonBody.getBytes(), "application/json; charset=utf-8"));
              }

              throw new ResponseError(
                  -2,
                  SaContext.getContext().getString(R.string.saas_foundation_network_text_system_exception),
                  null);
            })
        .map(com.sankuai.meituan.retrofit2.ResponseBody::string)
        .doOnNext(response -> MessagePoster.getInstance().postRequestMsg(url));
  }

  @Override
  public Observable<UploadResult> uploadFile(
      @NonNull final String url,
      @Nullable final Map<String, String> headers,
      @NonNull final File file,
      @NonNull final String mediaType,
      @NonNull final String dispositionName) {
    // Merges two sources into one stream: progress from RequestBodyBuilder callbacks while the
    // body is written, and a final result that carries the response.
    final PublishSubject<UploadResult> subject = PublishSubject.create();
    // Shared between the progress callback and the completion handler, so the final UploadResult
    // repeats the last transferred and total byte counts.
    final AtomicLong transferred = new AtomicLong();
    final AtomicLong fileSize = new AtomicLong();
    // Called with running byte counts. Each call emits an UploadResult without a responseBody, for
    // example transferred 4096 of fileSize 10240.
    final RequestBodyBuilder.FileTransferCallbacks callbacks =
        (transferred1, fileSize1) -> {
          transferred.set(transferred1);
          fileSize.set(fileSize1);
          UploadResult uploadResult = new UploadResult();
          uploadResult.transferred = transferred.get();
          uploadResult.fileSize = fileSize.get();
          subject.onNext(uploadResult);
        };
    final Observable<ResponseBodyImpl> uploadObservable =
        Observable.fromCallable(() -> getApi(BasicApi.class))
            .flatMap(
                    basicApi -> {
                      final RequestBody fileBody =
                              RequestBodyBuilder.build(file, mediaType, callbacks);
                      final MultipartBody.Part filePart =
                              MultipartBody.Part.createFormData(dispositionName, file.getName(), fileBody);
                      final MultipartBody body =
                              new MultipartBody.Builder()
                                      .addPart(filePart)
                                      .setType(MultipartBody.FORM)
                                      .build();
                      // Seeds fileSize from the body's content length before sending, so the final
                      // result has a size even if no progress callback ran.
                      fileSize.set(fileBody.contentLength());
                      return basicApi.postRawRequest(url, ConvertUtils.filterEmptyHeaders(headers), body);
                    })
            .map(ResponseBodyImpl::new);

    // The upload starts only when a subscriber attaches to the subject and runs on the io
    // scheduler. Its result, error and completion feed into the subject, and every new
    // subscription starts another upload whose events reach all current subscribers.
    return subject.doOnSubscribe(
        () ->
            uploadObservable
                .subscribeOn(Schedulers.io())
                .doOnNext(
                    (result) -> {
                      UploadResult uploadResult = new UploadResult();
                      uploadResult.transferred = transferred.get();
                      uploadResult.fileSize = fileSize.get();
                      uploadResult.responseBody = result;
                      subject.onNext(uploadResult);
                      MessagePoster.getInstance().postUploadMsg(url, file);
                    })
                .doOnError(subject::onError)
                .doOnCompleted(subject::onCompleted)
                .subscribe(Actions.empty(), Actions.empty()));
  }

  @Override
  public <T> T getApiWithMonitor(Class<T> apiClz) {
    // Returns the module's offline-monitored proxy instead of the plain one that getApi returns.
    return getNetModule(apiClz).getApiWithOfflineMonitor();
  }
}
