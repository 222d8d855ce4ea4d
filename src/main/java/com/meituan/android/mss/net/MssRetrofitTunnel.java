/*
 * Network layer for object downloads and uploads, built on Retrofit over one process-wide call
 * factory. getObject2 fetches an object and writes its body into memory or a file on a five-thread
 * pool. putObject2 sends a file either as a multipart POST with a JSON reply or as a PUT to a
 * bucket and key URL. Every outcome reaches the caller through STNetworkTunnel.Callback, and each
 * step checks that callback for null. Instances come from create, which keeps only the application
 * context.
 */
package com.meituan.android.mss.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.mss.converterxml.SimpleXmlConverterFactory;
import com.meituan.android.mss.download.GetObjectRequest;
import com.meituan.android.mss.download.GetObjectResult;
import com.meituan.android.mss.model.MssConfig;
import com.meituan.android.mss.model.S3UploadResult;
import com.meituan.android.mss.model.VenusUploadResult;
import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.net.error.ServiceException;
import com.meituan.android.mss.upload.PutObjectResult;
import com.meituan.android.mss.upload.UploadCell;
import com.meituan.android.mss.utils.FileUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class MssRetrofitTunnel {
  private static final String TAG = "MssRetrofitTunnel";

  /**
   * Volatile so the double-checked creation below publishes a fully built factory to other
   * threads.
   */
  private volatile static RawCall.Factory callFactory;
  private final Retrofit retrofit;
  private final Context context;
  public MssConfig config;

  private MssRetrofitTunnel(Context context, Interceptor interceptor,
      MssConfig config) {
    this.context = context;
    this.config = config;

    Retrofit.Builder builder =
        new Retrofit.Builder().baseUrl("https://objectstore.example")
            .addConverterFactory(
                SimpleXmlConverterFactory.createStrictDefault()) // xml to object converter
            .callFactory(createCallFactory());
    // An optional interceptor, such as a signer, is added only when given.
    if (interceptor != null) {
      builder.addInterceptor(interceptor);
    }
    this.retrofit = builder.build();
  }

  private static OkHttpClient createHttpClient() {
    // Long limits for large files: 300 seconds to connect and 600 seconds each to read and write.
    return new OkHttpClient.Builder()
        .connectTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(600, TimeUnit.SECONDS)
        .readTimeout(600, TimeUnit.SECONDS)
        .build();
  }

  /**
   * The factory is static, so the first tunnel's maxRequests and context fix the dispatcher limit.
   * Later tunnels reuse it unchanged, whatever their own config says.
   */
  private RawCall.Factory createCallFactory() {
    if (callFactory == null) {
      synchronized (MssRetrofitTunnel.class) {
        if (callFactory == null) {
          OkHttpClient okHttpClient = createHttpClient();
          // Caps how many calls the OkHttp dispatcher runs at once.
          okHttpClient.dispatcher().setMaxRequests(config.maxRequests);
          Ok3NvCallFactory ok3NvCallFactory =
              Ok3NvCallFactory.create(okHttpClient, createNetworkService(this.context));
          ok3NvCallFactory.setUseNvNetwork(false);
          callFactory = ok3NvCallFactory;
        }
      }
    }
    return callFactory;
  }

  /**
   * Streams a body to its destination and reports the result. A null body returns without any
   * callback.
   */
  final void writeBody(final ResponseBody responseBody, String path,
      STNetworkTunnel.Callback mssDownloadCallback) {

    if (responseBody == null) {
      return;
    }

    final long contentLength = responseBody.contentLength();

    if (StringUtils.isEmpty(path)) {
      // contentLength is -1 when unknown, so the buffer then starts at the default size.
      ByteArrayOutputStream baos = contentLength >= 0
          ? new ByteArrayOutputStream((int) contentLength) : new ByteArrayOutputStream();
      final boolean succes =
          FileUtils.copyWithProgress(responseBody.source(), baos, contentLength, mssDownloadCallback);
      // onSuccess is sent only when the copy reports success.
      if (succes && mssDownloadCallback != null) {
        mssDownloadCallback.onSuccess(new GetObjectResult(baos.toByteArray()));
      }
    } else {
      try {
        final File f = new File(path);
        // A bare file name has no parent, so this throws and lands in the catch below as a client
        // error.
        File tmpFile = new File(f.getParent());
        tmpFile.mkdirs();
        // Deletes any existing file so the download starts from an empty file.
        if (f.exists()) {
          MssLog.logMessage(TAG, "desFile " + path + " exists, delete now");
          f.delete();
        }
        f.createNewFile();

        FileOutputStream fos = new FileOutputStream(f);

        final boolean succes =
            FileUtils.copyWithProgress(responseBody.source(), fos, contentLength, mssDownloadCallback);

        if (succes && mssDownloadCallback != null) {
          // A file download reports the final file length instead of bytes.
          GetObjectResult result = new GetObjectResult(f.length());
          mssDownloadCallback.onSuccess(result);
        }
      } catch (Exception e) {
        // Any file or copy exception is wrapped as a client error with code 0.
        MssError mssError = new MssError( new ClientException( 0, e), null);
        if (mssDownloadCallback != null){
            mssDownloadCallback.onError( mssError);
        }
      }
    }
  }

  /**
   * Fixed pool of 5 threads with an unbounded queue. Core equals max and core timeout is not
   * enabled, so the 30-second keep-alive never retires a thread.
   */
  static final ThreadPoolExecutor downloadExecutor =
      new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
          new ThreadFactory() {
            final AtomicInteger nextId = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
              return new Thread(r, "mss_download_exec_pool#" + nextId.getAndIncrement());
            }
          });

  // 获取某个文件，将该文件下载到本地的某个位置; path 为空时下载到内存
  public Call getObject2(final GetObjectRequest request, final String path,
      final STNetworkTunnel.Callback callback) {
    // The URL is the S3Plus base, then "/" + bucket + "/" + key. For example, bucket "img" and key
    // "a/b.png" give base + "/img/a/b.png", with the key inserted as given.
    String url =
        config.serviceUtils.getS3PlusUrl() + "/" + request.bucket + "/" + request.key;
    IMssService mssService = this.retrofit.create(IMssService.class);
    Call<ResponseBody> call = mssService.getObject(url);
    call.enqueue(new MssBaseResponse<ResponseBody>() {
      @Override
      public void onError(ClientException clientException, ServiceException serverException) {
        MssError mssError = new MssError(clientException, serverException);
        if (callback != null) {
          callback.onError(mssError);
        }
      }

      @Override
      public void onSuccess(final Response<ResponseBody> response) {
        // A second check after the status filter in MssBaseResponse.
        if (!response.isSuccessful()) {
          MssError mssError = new MssError(null, new ServiceException( response.code(), "response is not success"));
          if (callback != null) {
            callback.onError(mssError);
          }

          return;
        }
        // Writing to disk or memory runs on downloadExecutor, not on the thread that delivered the
        // response.
        downloadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            writeBody(response.body(), path, callback);
          }
        });

      }
    });
    // Returned so the caller can hold or cancel the call.
    return call;
  }

  public void putObject2(final UploadCell uploadCell, final STNetworkTunnel.Callback callback) {
    String filePath = uploadCell.getFilePath();

    // Upload progress from the body is forwarded to the callback.
    RequestBody fileBody =
        RequestBodyBuilder.build(new File(filePath),
            FileUtils.guessContentType(filePath), new RequestBodyBuilder.FileTransferCallbacks() {
              @Override
              public void onProgressUpdate(long progress, long total) {
                if (callback != null) {
                  callback.onProgress(progress, total);
                }
              }
            });

    if (uploadCell.requestType == MssBaseRequest.RequestType.Venus) {
      // Form field "file". The file name sent is the decimal hash of the local name, so it may
      // start with "-".
      MultipartBody.Part filePart =
          MultipartBody.Part.createFormData("file", String.valueOf(new File(filePath).getName().hashCode()),
              fileBody);
      // The Venus URL ends at the bucket, and no object key is used.
      String url = config.serviceUtils.getUrl(MssBaseRequest.RequestType.Venus) + "/"
          + uploadCell.getBucket();
      IVenusService mssService = this.retrofit.create(IVenusService.class);
      // The call is kept on the cell so it can be reached later.
      uploadCell.call =
          mssService.uploadVenus(url, filePart, uploadCell.headers);

      uploadCell.call.enqueue(new Callback<ResponseBody>() {
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          MssError mssError = new MssError(new ClientException(0, t), null);
          if (callback != null) {
            callback.onError(mssError);
          }

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          // Any HTTP status lands here. Unless the body is missing, success is decided by the JSON
          // "success" flag, not the status code.
          ResponseBody body = response.body();
          if (body == null) {
            MssError mssError = new MssError(null, new ServiceException(response.code(), "response is not success"));
            if (callback != null) {
              callback.onError(mssError);
            }
            return;
          }
          // Buffers the whole JSON reply before parsing.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          try {
            InputStream is = body.source();
            byte[] buf = new byte[1024];
            int len = 0;
            // A read returning 0 also ends the loop. An IOException is reported as an error.
            while ((len = is.read(buf, 0, buf.length)) > 0) {
              baos.write(buf, 0, len);
            }
          } catch (IOException e) {
            e.printStackTrace();
            MssError mssError = new MssError(new ClientException(0, e), null);
            if (callback != null) {
              callback.onError(mssError);
            }
            return;
          }

          // parse does not throw. Malformed JSON leaves success false and errorType null, which
          // leads to the error branch.
          VenusUploadResult result = VenusUploadResult.parse(baos.toByteArray());

          if (result.success) {
            if (callback != null) {
              callback.onSuccess(new PutObjectResult(result));
            }
          } else {
            // Only errorType is passed on, with code 0. errorMessage is dropped.
            MssError mssError = new MssError(null, new ServiceException(0, result.errorType));
            if (callback != null) {
              callback.onError(mssError);
            }
          }
        }
      });
    } else {
      // The S3Plus upload goes to base + "/" + bucket + "/" + objectKey.
      String url =
          config.serviceUtils.getUrl(MssBaseRequest.RequestType.S3Plus) + "/" + uploadCell.getBucket() + "/"
              + uploadCell.getObjectKey();
      IMssService mssService = this.retrofit.create(IMssService.class);
      uploadCell.call =
          mssService.putObject(url, fileBody, uploadCell.headers);

      // MssBaseResponse applies the same 200/204/205/206 status filter here.
      uploadCell.call.enqueue(new MssBaseResponse<Void>() {
        @Override
        public void onError(ClientException clientException, ServiceException serverException) {
          MssError mssError = new MssError(clientException, serverException);
          if (callback != null) {
            callback.onError(mssError);
          }
        }

        @Override
        public void onSuccess(Response<Void> response) {
          S3UploadResult result = new S3UploadResult();
          // The reported url is the URL the response came from.
          result.url = response.url();
          if (callback != null) {
            callback.onSuccess(new PutObjectResult(result));
          }
        }
      });
    }

  }


  public static MssRetrofitTunnel create(final Context context, Interceptor interceptor,
      MssConfig config) {
    // Keeps the application context, so the tunnel and shared factory do not hold the caller's
    // context.
    return new MssRetrofitTunnel(context.getApplicationContext(), interceptor, config);
  }


  private static NVNetworkService createNetworkService(Context context) {
    NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(context);
    SharkWrapper.wrap(builder);
    return builder.build();
  }

  public String getBizId() {
    return config.getBizId();
  }

  public MssConfig getConfig() {
    return config;
  }

  public Retrofit getRetrofit() {
    return retrofit;
  }


}
