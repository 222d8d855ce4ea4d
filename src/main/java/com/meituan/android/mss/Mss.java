/*
 * Mss is the client entry point for the S3Plus object storage service. The static factories pair a
 * request interceptor with an auth provider of the same kind and pass both to the constructor,
 * which builds the retrofit and network tunnels and the upload, multipart and download managers
 * that share them. Bucket and object methods check names on the calling thread, build a URL from
 * config.serviceUtils on each call, enqueue a retrofit call, and wrap the outcome in MssResult or
 * MssError. The static mainHandler and executor are shared by every instance, and range downloads
 * use both. putObject picks direct or multipart upload from a computed part count, which
 * cancelUpload later reads back.
 */
package com.meituan.android.mss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.mss.bucket.DeleteBucketRequest;
import com.meituan.android.mss.bucket.GetBucketRequest;
import com.meituan.android.mss.bucket.HeadBucketRequest;
import com.meituan.android.mss.bucket.PutBucketRequest;
import com.meituan.android.mss.download.DownloadManager;
import com.meituan.android.mss.download.GetObjectRequest;
import com.meituan.android.mss.download.GetObjectResult;
import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.CopyObjectResult;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.ListBucketResult;
import com.meituan.android.mss.model.ListPartsResult;
import com.meituan.android.mss.model.MssConfig;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.monitor.MssMonitorUtils;
import com.meituan.android.mss.net.Authorization;
import com.meituan.android.mss.net.IMssService;
import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.net.MssBaseResponse;
import com.meituan.android.mss.net.MssResult;
import com.meituan.android.mss.net.MssRetrofitTunnel;
import com.meituan.android.mss.net.STNetworkTunnel;
import com.meituan.android.mss.net.STSAuthorization;
import com.meituan.android.mss.net.SignAuthorization;
import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.net.error.ServiceException;
import com.meituan.android.mss.net.sign.AkSkAuthProvider;
import com.meituan.android.mss.net.sign.AuthProvider;
import com.meituan.android.mss.net.sign.STSAuthProvider;
import com.meituan.android.mss.net.sign.SignAuthProvider;
import com.meituan.android.mss.object.CopyObjectRequest;
import com.meituan.android.mss.object.DeleteObjectRequest;
import com.meituan.android.mss.object.HeadObjectRequest;
import com.meituan.android.mss.starmanutils.MD5Tool;
import com.meituan.android.mss.upload.AbortMultipartUploadRequest;
import com.meituan.android.mss.upload.AbortMultipartUploadResult;
import com.meituan.android.mss.upload.ListPartsRequest;
import com.meituan.android.mss.upload.MssMultiPartManager;
import com.meituan.android.mss.upload.MultipartUploadManager;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.mss.upload.PutObjectResult;
import com.meituan.android.mss.upload.UploadManager;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.ServiceUtils;
import com.meituan.android.mss.utils.StringUtils;
import com.meituan.android.mss.utils.VerifyUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public class Mss {
    private static final String TAG = "Mss";
    /**
     * mss的标签
     */
    public static final String SDK_NAME = "mss_android";
    /**
     * Bound to the main looper: getObjectRange posts its success callback through it, so the
     * caller receives it on the UI thread after the file has been written on the executor.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With no core threads and a SynchronousQueue, any task that finds no idle thread gets a new
     * thread at once, up to Integer.MAX_VALUE threads. Idle threads end after 30 seconds, so the
     * pool shrinks to zero between bursts.
     */
    final static ExecutorService executor =
            new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    30, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new ThreadFactory() {
                // The counter starts at 1, so threads are named mss_exec_pool_1, mss_exec_pool_2
                // and so on in creation order.
                final AtomicInteger threadIndex = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "mss_exec_pool_" + threadIndex.getAndIncrement());
                }
            });

    /**
     * The request methods read config.serviceUtils each time they build a URL, and setServiceUrl
     * replaces it, so later calls on this instance use the new base address.
     */
    private final MssConfig config;
    private final UploadManager uploadManager;
    private final DownloadManager downloadManager;
    private final MssMultiPartManager multipartManager;
    /**
     * Both tunnels are created once in the constructor. They are shared by the managers and by the
     * request methods below.
     */
    private final MssRetrofitTunnel retrofitTunnel;
    private final STNetworkTunnel networkTunnel;

    /**
     * 上报监控数据
     */
    final void reportMonitor(String name, int statusCode, int length, long start) {
        // The duration is the current time minus start in milliseconds, narrowed to int. Callers
        // pass a time taken before the request was sent, as getObjectRange does.
        MssMonitorUtils.reportPv(name, statusCode, 0, length, (int) (System.currentTimeMillis() - start));
    }

    /**
     * 通过鉴权提供者初始化sdk
     *
     * @param context
     * @param interceptor
     * @param authProvider
     * @param bizId
     */
    private Mss(Context context, Interceptor interceptor, AuthProvider authProvider, String bizId) {
        // Each public factory reaches the main constructor through here. As a result, every
        // instance uses the S3Plus request type and carries an auth provider of the same kind as
        // its interceptor.
        this(context, interceptor,
                new MssConfig.Builder().setBizId(bizId)
                        .setRequestType(MssBaseRequest.RequestType.S3Plus)
                        .setAuthProvider(authProvider)
                        .build());

    }

    /**
     * 通过app ak sk方式初始化Mss
     *
     * @param context
     * @param ak
     * @param sk
     * @return
     */
    public static Mss createWithAkSk(@NonNull Context context, @NonNull String ak, @NonNull String sk, String bizId) {
        // TextUtils.isEmpty counts null and zero length alike, so either one throws before any
        // tunnel or manager is built.
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            throw new NullPointerException("ak和sk不能为空");
        }
        // The same ak/sk pair feeds both the request interceptor and the auth provider stored in
        // the config.
        return new Mss(context, new Authorization(ak, sk), new AkSkAuthProvider(ak, sk), bizId);
    }

    /**
     * Returns 0 to mean direct upload. With a 12 MB file and a 5 MB partSize it computes
     * ceil(12582912 / 5242880) = ceil(2.4) = 3 parts. Any partSize below 5 MB gives 0 whatever the
     * file size, and an empty file also gives 0.
     */
    private long calculatePartNumber(File uploadFile, int partSize) {
        long size = uploadFile.length();
        long partNumber = 0;
        // 分片大小不小于 5MB 时才使用分片上传
        if (partSize >= 5242880) {
            // The division is done in double and rounded up, so a trailing partial part still
            // counts. The result is narrowed to int before being widened back to long.
            partNumber = (int) Math.ceil((double) uploadFile.length() / (double) partSize);
        }
        MssLog.logMessage(TAG, "file size byte: " + size + ";partNumber: " + partNumber + ";partSize:" + partSize);
        return partNumber;
    }

    /**
     * 设置监控参数
     *
     * @param context 用于上下文
     * @param appId   appid
     * @param unionId
     */
    public static void setMonitorConfig(Context context, int appId, String unionId) {
        // MssMonitorUtils keeps these as static fields, so the values apply to every Mss instance
        // in the process. The constructor also calls init.
        MssMonitorUtils.init(context);
        MssMonitorUtils.appId = appId;
        MssMonitorUtils.unionId = unionId;
    }

    /**
     * s3+的putObject
     *
     * @param request  请求所需参数
     * @param filePath 文件路径
     * @param callback 回调方法，成功时返回 PutObjectResult
     *                 <p>
     *                 putObject方法是用来上传文件的接口
     */
    public void putObject(@NonNull PutObjectRequest request,
                          @NonNull final String filePath,
                          @NonNull MssCompletedCallback<PutObjectResult, MssError> callback) {
        File uploadFile = new File(filePath);
        // A missing file is reported through the callback, when one is given, and nothing is sent.
        if (!uploadFile.exists()) {
            if (callback != null) {
                callback.onFailure(new MssError(new ClientException(1,
                        102,
                        new IllegalArgumentException("待上传文件不存在")), null));
            }
            MssLog.logMessage(TAG, "error upload file is not exist!!!");
            return;
        }

        long partNumber = calculatePartNumber(uploadFile, request.timeout);
        // From here on fileLength holds the part count, not a byte length. It is set before either
        // manager starts, so a cancelUpload issued during the upload already sees the path that
        // was taken.
        request.fileLength = partNumber;
        // A positive count goes to multipartManager, which was built with this instance. Zero goes
        // to uploadManager as a single request.
        if (partNumber > 0) {
            MssLog.logMessage(TAG, "use multipart, part num:" + partNumber + ";object:" + request.key);
            multipartManager.upload(filePath, request, partNumber, callback);
        } else {
            MssLog.logMessage(TAG, "use direct upload, object:" + request.key);
            uploadManager.upload(request, filePath, callback);
        }
    }

    /**
     * 上传分片
     *
     * @param request             请求所需参数
     * @param contentLength       分片数据的大小
     * @param uploadId            唯一分片上传id
     * @param md5                 分片数据的MD5校验和
     * @param partNumber          分片数据的序号
     * @param partProgressUpdater 分片回调方法，成功时返回 Part
     */
    public void uploadPart(@NonNull PutObjectRequest request,
                           @NonNull long contentLength,
                           @NonNull String uploadId,
                           @NonNull String md5,
                           @NonNull int partNumber,
                           @NonNull MssCompletedCallback<Part, MssError> partProgressUpdater) {
        // Delegates to the process-wide MultipartUploadManager with this instance's retrofit
        // tunnel. uploadId comes from the result of initiateMultipartUpload, and partNumber places
        // the part within that upload.
        MultipartUploadManager.getInstance().uploadPart2(retrofitTunnel, request, contentLength, uploadId, partNumber, partProgressUpdater);
    }

    /*
     * 上传分片
     *
     * @param request        请求所需参数
     * @param contentLength  分片数据的大小
     * @param uploadId       唯一分片上传id
     * @param partNumber     分片数据的序号
     * @param callback       分片回调方法，成功时返回 Part
     */
    public void uploadPartSync(@NonNull PutObjectRequest request,
                               @NonNull long contentLength,
                               @NonNull String uploadId,
                               @NonNull String md5,
                               @NonNull int partNumber,
                               @NonNull MssCompletedCallback<Part, MssError> callback) {
        // Uses the same delegation as uploadPart, but through uploadPartInternal with a trailing
        // true argument.
        MultipartUploadManager.getInstance().uploadPartInternal(retrofitTunnel, request, contentLength, uploadId, partNumber, callback, true);
    }

    /**
     * 该方法用于查询分片信息
     *
     * @param request  请求所需参数
     * @param callback 用于回调
     */
    public void listParts(@NonNull final ListPartsRequest request,
                          @NonNull final MssCompletedCallback<ListPartsResult, MssError> callback) {
        // Queries the upload named in the request through the same singleton and tunnel as the
        // other multipart calls.
        MultipartUploadManager.getInstance().listParts(retrofitTunnel, request, callback);
    }

    /**
     * 分片上传(Multi-Part) - 中止分片上传, 清理未完成的上传
     *
     * @param request  请求所需参数
     * @param callback 回调方法，成功时返回 AbortMultipartUploadResult
     */
    public void abortMultipartUpload(@NonNull final AbortMultipartUploadRequest request,
                                     @NonNull final MssCompletedCallback<AbortMultipartUploadResult, MssError> callback) {
        MultipartUploadManager.getInstance().abortMultipartUpload2(retrofitTunnel, request, callback);
    }

    /**
     * 分片上传(Multi-Part) - 初始化分片上传
     *
     * @param request  必要参数
     * @param callback 回调方法
     */
    public void initiateMultipartUpload(@NonNull PutObjectRequest request, @NonNull String md5,
                                        @NonNull MssCompletedCallback<InitiateMultipartUploadResult, MssError> callback) {
        // Starts the manual multipart sequence: initiate, upload each part with the returned
        // uploadId, then either complete or abort with that same uploadId.
        MultipartUploadManager.getInstance().initMultipartUpload(retrofitTunnel, request, md5, callback);
    }

    /**
     * 分片上传(Multi-Part) - 完成分片上传
     *
     * @param request  必要参数
     * @param uploadId 唯一分片上传id
     * @param md5      file的MD5校验和
     * @param requests 上传完成的part List
     * @param callback 回调方法，成功时返回 PutObjectResult
     */
    public void completeMultipartUpload(@NonNull PutObjectRequest request, @NonNull String uploadId, @NonNull String md5,
                                        @NonNull CompleteMultipartUpload requests, @NonNull MssCompletedCallback<PutObjectResult, MssError> callback) {
        // Uses the same singleton and tunnel as uploadPart, so parts sent through this instance
        // can be completed here.
        MultipartUploadManager.getInstance().completeMultipartUpload2(retrofitTunnel, request, uploadId, requests, callback);
    }

    /**
     * 创建 bucket
     *
     * @param callback
     */
    public void putBucket2(@NonNull PutBucketRequest request,
                           @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        String acl = request.acl;
        String bucketName = request.bucketName;


        // A validation failure calls onFailure synchronously on the calling thread and returns
        // before any request is built.
        if (!VerifyUtils.isValidBucketName(bucketName)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        // Only the two canned ACL values private and public-read are accepted. Any other value
        // fails before sending.
        if (!(acl.equals("private") || acl.equals("public-read"))) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("acl输入不合法")), null));
            return;
        }
        // The bucket URL is the base URL, a slash and the bucket name. The ACL is passed to the
        // service method as a separate argument.
        Call<Void> clientCall = retrofitTunnel.getRetrofit().create(IMssService.class).putBucket(config.serviceUtils.getS3PlusUrl() + "/" + bucketName, acl);
        // Each outcome is forwarded: the two exceptions become one MssError, and the raw response
        // is wrapped in MssResult.
        clientCall.enqueue(new MssBaseResponse<Void>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<Void> response) {
                callback.onSuccess(new MssResult(response));
            }
        });

    }

    public void getBucket2(@NonNull GetBucketRequest request,
                           @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        if (!VerifyUtils.isValidBucketName(request.bucketName)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        // prefix, marker, maxKeys and delimiter are passed through unchanged as listing
        // parameters. The parsed ListBucketResult stays inside the Response that MssResult wraps.
        Call<ListBucketResult> call = retrofitTunnel.getRetrofit().create(IMssService.class).getBucket(config.serviceUtils.getS3PlusUrl() + "/" + request.bucketName, request.prefix, request.marker, request.maxKeys, request.delimiter);
        call.enqueue(new MssBaseResponse<ListBucketResult>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<ListBucketResult> response) {
                callback.onSuccess(new MssResult(response));

            }
        });


    }

    public void headBucket2(@NonNull HeadBucketRequest request,
                            @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        if (!VerifyUtils.isValidBucketName(request.bucketName)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        // A HEAD request on the bucket URL returns no body, hence Call<Void>. Success carries only
        // the response status and headers.
        Call<Void> call = retrofitTunnel.getRetrofit().create(IMssService.class).headBucket(config.serviceUtils.getS3PlusUrl() + "/" + request.bucketName);
        call.enqueue(new MssBaseResponse<Void>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<Void> response) {
                callback.onSuccess(new MssResult(response));
            }
        });
    }

    public void downloadObject(@NonNull GetObjectRequest request,
                               @NonNull String savePath,
                               @NonNull MssCompletedCallback<GetObjectResult, MssError> callback) {
        //校验
        if (!VerifyUtils.isValidBucketName(request.bucket)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidKey(request.key)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("object命名不规范")), null));
            return;
        }
        // Unlike getObjectRange, the whole transfer and the save to savePath are handled by this
        // instance's downloadManager.
        downloadManager.download(request, savePath, callback);
    }

    public void headObject2(@NonNull HeadObjectRequest request,
                            @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        String bucketName = request.bucketName;
        String obectKey = request.objectKey;
        if (!VerifyUtils.isValidBucketName(bucketName)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidKey(obectKey)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("object命名不规范")), null));
            return;
        }
        // The object URL joins the base URL, bucket and key with slashes, with the key inserted as
        // given.
        Call<Void> call = retrofitTunnel.getRetrofit().create(IMssService.class).headObject(config.serviceUtils.getS3PlusUrl() + "/" + request.bucketName + "/" + request.objectKey);
        call.enqueue(new MssBaseResponse<Void>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<Void> response) {
                callback.onSuccess(new MssResult(response));
            }
        });
    }

    public void deleteBucket2(@NonNull DeleteBucketRequest request,
                              @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        if (!VerifyUtils.isValidBucketName(request.bucketName)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        Call<Void> call = retrofitTunnel.getRetrofit().create(IMssService.class).deleteBucket(config.serviceUtils.getS3PlusUrl() + "/" + request.bucketName);
        call.enqueue(new MssBaseResponse<Void>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<Void> response) {
                callback.onSuccess(new MssResult(response));
            }
        });
    }

    public void deleteObject2(@NonNull DeleteObjectRequest request,
                              @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        String bucketName = request.bucketName;
        String obectKey = request.objectKey;
        if (!VerifyUtils.isValidBucketName(bucketName)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidKey(obectKey)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("object命名不规范")), null));
            return;
        }

        // Same URL form as headObject2, sent through the deleteObject service method.
        Call<Void> call = retrofitTunnel.getRetrofit().create(IMssService.class).deleteObject(config.serviceUtils.getS3PlusUrl() + "/" + request.bucketName + "/" + request.objectKey);
        call.enqueue(new MssBaseResponse<Void>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<Void> response) {
                callback.onSuccess(new MssResult(response));
            }
        });
    }

    public void copyObject2(@NonNull CopyObjectRequest request,
                            @NonNull final MssCompletedCallback<MssResult, MssError> callback) {
        String desBucket = request.desBucket;
        String desObject = request.desObject;
        String fromBucket = request.fromBucket;
        String fromObject = request.fromObject;
        // Checks run on the destination first, then the source. Only the first failing name is
        // reported.
        if (!VerifyUtils.isValidBucketName(desBucket)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("desBucket命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidKey(desObject)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("desObject命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidBucketName(fromBucket)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("fromBucket命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidKey(fromObject)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("fromObject命名不规范")), null));
            return;
        }
        // The destination goes in the URL. The source is sent as bucket/key with no leading slash,
        // together with the metadata directive and the four conditional copy values, all passed
        // through unchanged.
        Call<CopyObjectResult> call = retrofitTunnel.getRetrofit().create(IMssService.class).copyObject(config.serviceUtils.getS3PlusUrl() + "/"
                + request.desBucket + "/" + request.desObject, request.fromBucket + "/" + request.fromObject,
                request.metadataDirective, request.copySourceIfMatch, request.copySourceIfNoneMatch,
                request.copySourceIfUnmodifiedSince, request.copySourceIfModifiedSince);
        call.enqueue(new MssBaseResponse<CopyObjectResult>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(Response<CopyObjectResult> response) {
                callback.onSuccess(new MssResult(response));
            }
        });
    }

    public void getObjectRange(@NonNull GetObjectRequest request, @NonNull String saverPath, @NonNull final MssCompletedCallback<GetObjectResult, MssError> callback) {
        // Captured before the request is built, so both callbacks report the total time from this
        // point.
        final long currentTimeMillis = System.currentTimeMillis();
        // range is checked first because getRangeHeader is called on it while the request is
        // built.
        if (request.range == null) {
            callback.onFailure(new MssError(new ClientException(1,
                    new NullPointerException("range不能为空")), null));
            return;
        }
        if (!VerifyUtils.isValidBucketName(request.bucket)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("bucket命名不规范")), null));
            return;
        }
        if (!VerifyUtils.isValidKey(request.key)) {
            callback.onFailure(new MssError(new ClientException(1,
                    new IllegalArgumentException("object命名不规范")), null));
            return;
        }
        final Call<ResponseBody> call = retrofitTunnel.getRetrofit().create(IMssService.class).getObject(config.serviceUtils.getS3PlusUrl() + "/" + request.bucket
                + "/" + request.key, request.range.getRangeHeader());
        // A fresh DownloadManager is created for each range call instead of using this instance's
        // downloadManager. It holds the call and the callback and later writes the body.
        final DownloadManager manager = DownloadManager.create();
        manager.setRangeDownloadCall(call);
        manager.setRangeDownloadCallback(callback);
        call.enqueue(new MssBaseResponse<ResponseBody>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                // The reported status is the HTTP status of a service error when there is one,
                // otherwise the client exception type, otherwise 0.
                int statusCode = serviceException != null ? serviceException.getStatusCode() : clientException != null ? clientException.getExceptionType() : 0;
                reportMonitor("s3_range_download", statusCode, 0, currentTimeMillis);
                callback.onFailure(new MssError(clientException, serviceException));
            }

            @Override
            public void onSuccess(final Response<ResponseBody> response) {
                // Success is reported as status 200 with the body's content length before the save
                // path is checked.
                reportMonitor("s3_range_download", 200, (int) response.body().contentLength(), currentTimeMillis);
                if (!StringUtils.isEmpty(saverPath)) {
                    // Writing the body runs on the shared executor, off the thread that delivered
                    // the response. The result records the body length (0 when the body is null)
                    // and what saveRangeBody returned, and onSuccess is then posted to the main
                    // thread.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ResponseBody body = response.body();
                            final GetObjectResult result = new GetObjectResult(body == null ? 0 : body.contentLength());
                            result.streamed = manager.saveRangeBody(response, saverPath);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                        }
                    });
                } else {
                    // With no save path the body is closed, so its connection is released. The
                    // call ends in onFailure even though the request itself succeeded.
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            body.close();
                        } catch (Exception e) {
                            MssLog.logMessage(TAG, "close range body error: " + e.getMessage());
                        }
                    }
                    callback.onFailure(new MssError(new ClientException(1,
                            new IllegalArgumentException("保存路径不能为空")), null));
                }
            }
        });

    }

    /**
     * 设置mss的请求环境
     */
    public static void setDebugMode(boolean debugMode) {
        // ServiceUtils stores the environment statically, so this affects every instance. Debug
        // mode maps to 1, otherwise 0.
        ServiceUtils.setEnvironment(debugMode ? 1 : 0);
    }

    /**
     * MssCoreConfig.init does its work only once per process, however many instances are built.
     * Both tunnels are created before the managers that take them, multipartManager receives this
     * instance, and config is assigned last.
     */
    private Mss(Context context, Interceptor authInterceptor, MssConfig config) {

        MssLog.logMessage("MssClient", config.getBizId() + " bizId init...");
        MssCoreConfig.init(context);

        retrofitTunnel = MssRetrofitTunnel.create(context, authInterceptor, config);
        networkTunnel = STNetworkTunnel.create(context, config);
        uploadManager = new UploadManager(networkTunnel, retrofitTunnel);
        multipartManager = new MssMultiPartManager(this);
        downloadManager = new DownloadManager(networkTunnel, retrofitTunnel);
        MssMonitorUtils.init(context);
        this.config = config;
    }

    /**
     * 通过 bizId 方式初始化 Mss (通过签名方式接入)
     *
     * @param context                 context
     * @param authorizationCallback   authorizationCallback
     * @param bizId                   bizId
     * @return 创建的Mss
     */
    public static Mss createWithSignAuthApp(@NonNull Context context, @NonNull MssAuthorizationCallback authorizationCallback, String bizId) {
        // Signature access: one callback is shared by the interceptor and the provider, so both
        // get their authorization strings from the same source.
        return new Mss(context, new SignAuthorization(bizId, authorizationCallback),
                new SignAuthProvider(bizId, authorizationCallback), bizId);
    }

    /**
     * 通过默认 bizId 初始化 Mss (通过签名方式接入)
     *
     * @param context                 context
     * @param authorizationCallback   authorizationCallback
     * @return 创建的Mss
     */
    public static Mss createWithSignAuth(@NonNull Context context,
                                         @NonNull MssAuthorizationCallback authorizationCallback) {
        // The default factories use the bizId "default".
        return createWithSignAuthApp(context, authorizationCallback, "default");
    }

    /**
     * 通过 bizId 方式初始化 Mss (通过临时token访问方式接入)
     *
     * @param context                    context
     * @param stsAuthorizationCallback   stsAuthorizationCallback
     * @param bizId                      bizId
     * @return 创建的Mss
     */
    public static Mss createWithStsAuthApp(@NonNull Context context, @NonNull MssSTSAuthorizationCallback stsAuthorizationCallback, String bizId) {
        // Temporary-token access: as with the signature factory, one callback serves both the
        // interceptor and the provider.
        return new Mss(context, new STSAuthorization(bizId, stsAuthorizationCallback),
                new STSAuthProvider(bizId, stsAuthorizationCallback), bizId);
    }

    /**
     * 通过默认 bizId 初始化 Mss (通过临时token访问方式接入)
     *
     * @param context                    context
     * @param stsAuthorizationCallback   stsAuthorizationCallback
     * @return 创建的Mss
     */
    public static Mss createWithStsAuth(@NonNull Context context, @NonNull MssSTSAuthorizationCallback stsAuthorizationCallback) {
        return createWithStsAuthApp(context, stsAuthorizationCallback, "default");
    }

    /**
     * 通过app ak sk方式初始化Mss
     *
     * @param context
     * @param ak
     * @param sk
     * @return
     */
    public static Mss createWithAkSkDefault(@NonNull Context context, @NonNull String ak, @NonNull String sk) {
        return Mss.createWithAkSk(context, ak, sk, "default");
    }

    /**
     * 取消单个文件上传
     *
     * @param request 请求参数
     */
    public void cancelUpload(PutObjectRequest request) {
        // putObject stored the part count in fileLength. A request it sent through the multipart
        // path is cancelled through MultipartUploadManager, and any other request through
        // uploadManager.
        if (request.fileLength > 0) {
            MssLog.logMessage(TAG, "cancel multipart, part num:" + request.fileLength + ";object:" + request.key);
            MD5Tool.md5(retrofitTunnel.config.serviceUtils.getS3PlusUrl() + "/" + request.bucket + "/" + request.key);
            MultipartUploadManager.getInstance().cancelUpload(request);
        } else {
            MssLog.logMessage(TAG, "cancel direct upload");
            uploadManager.cancelUpload(request);
        }
    }

    /**
     * 取消所有的直传任务
     */
    public void cancelAllUploads() {
        uploadManager.cancelAll();
    }


    public void onStart() {

    }

    public void onStop() {

    }

    public void setServiceUrl(String serviceUrl) {
        // A string that VerifyUtils does not accept as an http or https URL throws. Otherwise
        // config.serviceUtils is replaced, and calls already enqueued keep the URL they were built
        // with.
        boolean httpUrl = VerifyUtils.isHttpUrl(serviceUrl);
        if (!httpUrl) {
            throw new RuntimeException("请输入正确的http/https 地址");
        }
        config.serviceUtils = new ServiceUtils(serviceUrl);
    }
}
