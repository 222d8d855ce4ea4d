/*
 * Runs a multipart file upload in three stages against the storage service: initiate, upload
 * numbered parts, then complete. Abort, list-parts and cancel operations sit alongside these
 * stages. initMultipartUpload opens the file and wraps the stream in a MultipartUploadCell. When
 * the server returns an uploadId, the cell is stored in uploadCells under that id, and the id is
 * stored in uploadIds under the request. Later part and complete calls find the cell by uploadId.
 * On the stream path, each part reads the next bytes of the cell's shared stream, so the order of
 * part calls decides which bytes each part number carries. cancelUpload records state 5 for the
 * request and cancels the calls recorded on the cell; completion and cancel close the stream and
 * drop the cell.
 */
package com.meituan.android.mss.upload;

import androidx.annotation.NonNull;

import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.CompleteMultipartUploadResult;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.ListPartsResult;
import com.meituan.android.mss.model.MssConfig;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.model.S3UploadResult;
import com.meituan.android.mss.monitor.MssMonitorUtils;
import com.meituan.android.mss.net.IMssService;
import com.meituan.android.mss.net.MssBaseResponse;
import com.meituan.android.mss.net.MssRetrofitTunnel;
import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.net.error.ServiceException;
import com.meituan.android.mss.utils.ErrorCodeConvert;
import com.meituan.android.mss.utils.FileUtils;
import com.meituan.android.mss.utils.IOUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;
import com.meituan.android.mss.utils.VerifyUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultipartUploadManager {
    private static final String logTag = "MultipartUploadManager";

    // 5M
    private static long multipartThreshold = 5 * 1024 * 1024;

    private static int maxRetryCount = 5;

    /**
     * Cells keyed by the server-issued uploadId. An entry is added when initiation succeeds and
     * removed by completion or by cancelUpload, so a part upload for an unregistered or removed id
     * fails with "Upload not found".
     */
    private Map<String, MultipartUploadCell> uploadCells;
    /**
     * Lets cancelUpload, which only has the request, find the uploadId and then the cell.
     */
    private Map<PutObjectRequest, String> uploadIds;
    private MssConfig config;
    /**
     * Cancel marks per request, stored even before any uploadId exists. initiateUpload checks this
     * map after success, so a cancel issued while initiation is in flight still ends as a cancel.
     */
    private Map<PutObjectRequest, Integer> requestStates;

    // 用户取消上传错误码
    public static final int canceledErrorCode = -5001;

    /**
     * Holder class: the JVM initializes it on the first getInstance call, which gives a lazily
     * created shared instance without explicit locking.
     */
    static class MultipartUploadManagerHolder {
        static MultipartUploadManager instance = new MultipartUploadManager();
    }

    public MultipartUploadManager() {
        // Concurrent maps, because they are read and written both by the public methods and by the
        // asynchronous call callbacks.
        uploadCells = new ConcurrentHashMap<String, MultipartUploadCell>();
        uploadIds = new ConcurrentHashMap<PutObjectRequest, String>();
        requestStates = new ConcurrentHashMap<PutObjectRequest, Integer>();
    }

    public static MultipartUploadManager getInstance() {
        return MultipartUploadManagerHolder.instance;
    }

    /**
     * Reports only the first failing check to the callback and returns false. A null request gives
     * client code 104, a bad bucket name 101 and a bad key 102. The callback is used without a
     * null check, so it must be non-null.
     */
    private boolean validateRequest(PutObjectRequest putObjectRequest, MssCompletedCallback<?, MssError> callback) {
        if (putObjectRequest == null) {
            MssError mssError = new MssError(new ClientException(1, 104,
                    new NullPointerException("putObjectRequest不能为null")), null);
            callback.onFailure(mssError);
            return false;
        }

        if (!VerifyUtils.isValidBucketName(putObjectRequest.bucket)) {
            MssError mssError = new MssError(new ClientException(1, 101,
                    new IllegalArgumentException("bucket命名不规范")), null);
            callback.onFailure(mssError);
            return false;
        }

        if (!VerifyUtils.isValidKey(putObjectRequest.key)) {
            MssError mssError = new MssError(new ClientException(1, 102,
                    new IllegalArgumentException("object命名不规范")), null);
            callback.onFailure(mssError);
            return false;
        }

        return true;
    }

    /**
     * Opens the file and records its length and start time on a new cell, then starts initiation.
     * The callback later receives either the init result or an error. A missing file fails with
     * client code 108 before any network call is made.
     */
    public void initMultipartUpload(@NonNull MssRetrofitTunnel tunnel, @NonNull PutObjectRequest putObjectRequest, @NonNull String filePath,
            MssCompletedCallback<InitiateMultipartUploadResult, MssError> callback) {
        if (!validateRequest(putObjectRequest, callback)) {
            return;
        }

        FileInputStream fileInputStream = null;
        long fileLength = 0;

        try {
            // The stream stays open inside the cell and is shared by every later part read.
            // closeStream closes it on init failure, cancel, completion or abort.
            fileInputStream = new FileInputStream(filePath);
            File file = new File(filePath);
            fileLength = file.length();
        } catch (FileNotFoundException fe) {
            MssError mssError = new MssError(new ClientException(1, 108), null);
            callback.onFailure(mssError);
            return;
        }

        final MultipartUploadCell cell = new MultipartUploadCell(putObjectRequest.bucket, putObjectRequest.key,
                filePath, fileInputStream, putObjectRequest.contentMd5Enabled, callback);
        cell.startTime = System.currentTimeMillis(); // 用作monitor参数用
        cell.contentLength = fileLength;
        initiateUpload(putObjectRequest, tunnel, cell);
    }

    /**
     * Runs initMultipartUpload with a callback whose methods do nothing. On success the cell is
     * still registered under its uploadId, so parts can be uploaded afterwards.
     */
    public void initMultipartUploadSilently(@NonNull MssRetrofitTunnel tunnel, @NonNull PutObjectRequest putObjectRequest, @NonNull String filePath, @NonNull long fileLength,
            MssCompletedCallback<Void, MssError> callback) {
        MssCompletedCallback<InitiateMultipartUploadResult, MssError> initMultipartUploadResultMssCompletedCallback = new MssCompletedCallback<InitiateMultipartUploadResult, MssError>() {
            @Override
            public void onSuccess(InitiateMultipartUploadResult result) {

            }

            @Override
            public void onFailure(MssError error) {

            }
        };
        initMultipartUpload(tunnel, putObjectRequest, filePath, initMultipartUploadResultMssCompletedCallback);
    }

    /**
     * Requests a new uploadId for bucket/key at the service base URL followed by
     * "/bucket/key?uploads". Content-Type is guessed from the file path.
     */
    private void initiateUpload(@NonNull final PutObjectRequest request, @NonNull MssRetrofitTunnel tunnel, @NonNull final MultipartUploadCell uploadCell) {
        String contentType = FileUtils.guessContentType(uploadCell.filePath);
        IMssService service = tunnel.getRetrofit().create(IMssService.class);
        final MssConfig config = tunnel.getConfig();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", contentType);
        MssLog.logMessage(logTag, "uploadInit, CONTENT_TYPE=" + contentType);
        Call<InitiateMultipartUploadResult> call = service.initiateMultipartUpload(config.serviceUtils.getS3PlusUrl() + "/"
                + uploadCell.bucketName + "/" + uploadCell.objectKey + "?uploads", headers);
        call.enqueue(new MssBaseResponse<InitiateMultipartUploadResult>() {

            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                // On failure the cell was never registered, so nothing else will close its stream.
                // If the cell is already in state 5, the caller gets a plain cancel error instead
                // of the network error.
                closeStream(uploadCell);
                if (uploadCell.callback != null) {
                    // 状态 5 表示上传已取消
                    if (5 == uploadCell.state) {
                        uploadCell.callback.onFailure(new MssError(new ClientException("Upload Canceled"), null));
                    } else {
                        uploadCell.callback.onFailure(new MssError(clientException, serviceException));
                    }
                }
            }

            @Override
            public void onSuccess(Response<InitiateMultipartUploadResult> response) {
                // The cell is registered before the cancel mark is checked. Example: if
                // cancelUpload ran during initiation, uploadIds had no entry yet, so cancelUpload
                // only stored 5 in requestStates. The check below turns that mark into cell state
                // 5, closes the stream and reports a cancel failure instead of success.
                String uploadId = response.body().uploadId;
                uploadCells.put(uploadId, uploadCell);
                uploadIds.put(request, uploadId);
                MssLog.logMessage(logTag, "multipart upload init success, uploadId: " + response.body().uploadId);
                if (requestStates.get(request) != null && requestStates.get(request) == 5) {
                    uploadCell.state = 5;
                    closeStream(uploadCell);
                }
                if (uploadCell.callback != null) {
                    if (5 == uploadCell.state) {
                        uploadCell.callback.onFailure(new MssError(new ClientException("Upload Canceled"), null));
                    } else {
                        InitiateMultipartUploadResult initMultipartUploadResult = response.body();
                        // Copies the file length into the result, so the caller receives it
                        // together with the uploadId.
                        initMultipartUploadResult.contentLength = uploadCell.contentLength;
                        uploadCell.callback.onSuccess(initMultipartUploadResult);
                    }
                }
            }
        });
    }

    public void uploadPart2(@NonNull MssRetrofitTunnel tunnel, @NonNull PutObjectRequest putObjectRequest, @NonNull long partNumber, @NonNull String uploadId,
            @NonNull int partSize, @NonNull MssCompletedCallback<Part, MssError> callback) {
        uploadPartInternal(tunnel, putObjectRequest, partNumber, uploadId, partSize, callback, false);
    }

    /**
     * Looks the cell up by uploadId. An id that was never initiated, or whose cell was removed,
     * fails with a MultipartUploadPartError that carries the part number. isArm64 chooses where
     * uploadPartRequest takes the part body from.
     */
    public void uploadPartInternal(@NonNull MssRetrofitTunnel tunnel, @NonNull PutObjectRequest putObjectRequest, @NonNull long partNumber, @NonNull String uploadId,
            @NonNull int partSize, @NonNull MssCompletedCallback<Part, MssError> callback, boolean isArm64) {
        if (!validateRequest(putObjectRequest, callback)) {
            return;
        }
        MultipartUploadCell uploadCell = uploadCells.get(uploadId);
        if (uploadCell == null) {
            MultipartUploadPartError error = new MultipartUploadPartError(new ClientException("Upload not found"), null);
            error.partNumber = partNumber;
            callback.onFailure(error);
            return;
        }
        MultipartUploadPart multipartUploadPart = new MultipartUploadPart(partSize, partNumber, uploadId, callback);
        multipartUploadPart.request = putObjectRequest;
        uploadPartRequest(tunnel, uploadCell, multipartUploadPart, isArm64);
    }

    /**
     * Builds the body for one part, sends it with partNumber and uploadId, and turns the
     * response's ETag into a Part for the part callback.
     */
    private void uploadPartRequest(@NonNull MssRetrofitTunnel tunnel, @NonNull final MultipartUploadCell uploadCell, @NonNull final MultipartUploadPart part, boolean isArm64) {
        RequestBody requestBody = null;
        FileInputStream stream = uploadCell.fileStream;
        String contentType = FileUtils.guessContentType(uploadCell.filePath);
        Map<String, String> headers = new HashMap<>();


        // On this path the body is built from the file itself, using the part's size, number and
        // timeout. The shared stream is not read here, and the headers map stays empty.
        if (isArm64) {
            requestBody = new MultiPartRequestBody(
                    new File(uploadCell.filePath),
                    part.getSize(),
                    contentType,
                    (int) part.getPartNumber(),
                    part.request.timeout);
        } else {
            byte[] bytes = null;
            try {
                // Reads the next chunk, up to the part size, from the current position of the
                // shared stream, which earlier part reads have already advanced.
                bytes = IOUtils.readLimited(stream, part.getSize());
                requestBody = RequestBodyBuilder.build(bytes, contentType);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure is reported with its part number, and the method returns before
                // any call is created.
                if (part.getCallback() != null) {
                    MultipartUploadPartError error = new MultipartUploadPartError(new ClientException(String.valueOf(e.getMessage())), null);
                    error.partNumber = part.getPartNumber();
                    part.getCallback().onFailure(error);
                }
                return;
            }

            // 计算上传文件的 md5
            ByteArrayInputStream md5Stream = new ByteArrayInputStream(bytes);

            // 开启 MD5 校验时发送 Content-MD5
            if (uploadCell.contentMd5Enabled) {
                // Base64 of the MD5 digest of exactly the bytes being sent, placed in the
                // Content-MD5 header so the server can check the body it receives.
                String contentMd5 = FileUtils.encodeBase64(FileUtils.computeMd5(md5Stream));
                headers.put("Content-MD5", contentMd5);
            }

            if (bytes != null) {
                MssLog.logMessage(logTag, "upload part byte:" + bytes.length);
            }
        }

        MssConfig config = tunnel.getConfig();
        IMssService service = tunnel.getRetrofit().create(IMssService.class);
        // Part upload URL is "/bucket/key", with the part number and uploadId passed as separate
        // parameters.
        Call<Void> call = service.uploadPart(config.serviceUtils.getS3PlusUrl() + "/"
                        + uploadCell.bucketName + "/" + uploadCell.objectKey,
                String.valueOf(part.getPartNumber()), part.getUploadId(), requestBody, headers);
        // The call is recorded before the cancel check so that cancelUpload can cancel it. If the
        // cell is already in state 5, the call is stored but never enqueued, and the part callback
        // is never invoked.
        uploadCell.calls.add(call);

        // 状态 5 表示上传已取消
        if (5 == uploadCell.state) {
            return;
        }

        call.enqueue(new MssBaseResponse<Void>() {
            @Override
            public void onError(ClientException clientException, ServiceException serviceException) {
                // Errors that ErrorCodeConvert maps to canceledErrorCode are not passed to the
                // part callback. Any other error reaches it with the part number attached.
                if (ErrorCodeConvert.toErrorCode(new MssError(clientException, serviceException)) != canceledErrorCode) {
                    if (part.getCallback() != null) {
                        MultipartUploadPartError error = new MultipartUploadPartError(clientException, serviceException);
                        error.partNumber = part.getPartNumber();
                        part.getCallback().onFailure(error);
                    }
                }
            }

            @Override
            public void onSuccess(Response<Void> response) {
                String eTag = null;
                // Header names are compared case-insensitively. If several ETag headers appear the
                // last one wins, and if none appears the Part carries a null ETag.
                for (Header header : response.headers()) {
                    if ("Etag".equalsIgnoreCase(header.getName())) {
                        eTag = header.getValue();
                    }
                }

                if (part.getCallback() != null) {
                    Part partRet = new Part();
                    partRet.PartNumber = part.getPartNumber();
                    partRet.ETag = eTag;
                    part.getCallback().onSuccess(partRet);
                }
            }
        });
    }

    /**
     * Stores the cancel mark first, so an initiation still in flight sees it. If the uploadId is
     * known and its cell is registered, this method cancels every recorded part call and the
     * complete call. It then reports a cancel failure to the cell's callback, which is the init
     * callback, and closes the stream.
     */
    public void cancelUpload(PutObjectRequest request) {
        requestStates.put(request, 5);
        String uploadId = uploadIds.get(request);
        if (uploadId != null) {
            MultipartUploadCell uploadCell = uploadCells.get(uploadId);
            if (uploadCell != null) {
                for (Call call : uploadCell.calls) {
                    call.cancel();
                }
                Call completeCall = uploadCell.call;
                if (completeCall != null) {
                    completeCall.cancel();
                    uploadCell.call = null;
                }
                if (uploadCell.callback != null) {
                    uploadCell.callback.onFailure(new MssError(new ClientException("Upload Canceled"), null));
                }
                closeStream(uploadCell);
                // After removal, part uploads for this uploadId fail with "Upload not found", and
                // the completion callbacks find no cell.
                uploadCells.remove(uploadId);
            }
        }
    }

    /**
     * Sorts the collected parts by part number, so the completion list is sent in ascending order
     * whatever order the part callbacks arrived in. The list is then sent with the uploadId.
     */
    public void completeMultipartUpload2(final MssRetrofitTunnel tunnel, final PutObjectRequest request, final String uploadId,
            CompleteMultipartUpload completeMultipartUpload, final MssCompletedCallback<PutObjectResult, MssError> callback) {
        if (!validateRequest(request, callback)) {
            return;
        }

        // A null list or an empty list fails with code 104, since there is nothing to assemble.
        if (completeMultipartUpload == null || completeMultipartUpload.parts == null || completeMultipartUpload.parts.size() <= 0) {
            callback.onFailure(new MssError(new ClientException(1, 104,
                    new IllegalArgumentException("请检查是否调用了uploadMultipart接口")), null));
            return;
        }

        final String bucket = request.bucket;
        final String objectKey = request.key;
        final MssConfig config = tunnel.getConfig();
        Collections.sort(completeMultipartUpload.parts, new Comparator<Part>() {
            @Override
            public int compare(Part o1, Part o2) {
                // Ascending by PartNumber; for example, parts 3, 1, 2 become 1, 2, 3.
                return o1.PartNumber > o2.PartNumber ? 1 : (o1.PartNumber == o2.PartNumber ? 0 : -1);
            }
        });

        IMssService service = tunnel.getRetrofit().create(IMssService.class);
        Call<CompleteMultipartUploadResult> call = service.completeMultipartUpload(config.serviceUtils.getS3PlusUrl() + "/"
                        + bucket + "/" + objectKey, uploadId,
                completeMultipartUpload);
        // Stores the complete call on the cell so cancelUpload can cancel it. If the cell is
        // already gone, the call still runs without being recorded.
        MultipartUploadCell uploadCell = uploadCells.get(uploadId);
        if (uploadCell != null) {
            uploadCell.call = call;
        }
        call.enqueue(new MssBaseResponse<CompleteMultipartUploadResult>() {
            @Override
            public void onError(ClientException e, ServiceException serviceException) {
                // On failure the cell (if still present) gets state 4, the error code is reported
                // to monitoring, and the stream is closed and the cell removed. An error mapping
                // to canceledErrorCode is not forwarded to this callback.
                MssError error = new MssError(e, serviceException);
                int errorCode = ErrorCodeConvert.toErrorCode(error);
                MultipartUploadCell uploadCell = uploadCells.get(uploadId);
                if (uploadCell != null) {
                    uploadCell.state = 4;
                }
                reportMonitor(uploadCell, errorCode, tunnel.getBizId(), error);
                closeStream(uploadCell);
                uploadCells.remove(uploadId);
                if (errorCode != canceledErrorCode && callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Response<CompleteMultipartUploadResult> response) {
                // On success the cell gets state 3 and is reported with code 200 before cleanup.
                // The result carries only the response URL.
                MultipartUploadCell uploadCell = uploadCells.get(uploadId);
                if (uploadCell != null) {
                    uploadCell.state = 3;
                }
                reportMonitor(uploadCell, 200, tunnel.getBizId(), null);
                closeStream(uploadCell);
                uploadCells.remove(uploadId);

                if (callback != null) {
                    S3UploadResult uploadResult = new S3UploadResult();
                    uploadResult.url = response.url();
                    PutObjectResult completeMultipartUploadResult = new PutObjectResult(uploadResult);
                    callback.onSuccess(completeMultipartUploadResult);
                }
            }
        });
    }

    /**
     * Runs the same three checks as validateRequest, on an AbortMultipartUploadRequest, then asks
     * the service to abort request.uploadId. On success it reports the cell with canceledErrorCode
     * and closes its stream, but leaves the cell in uploadCells.
     */
    public void abortMultipartUpload2(final MssRetrofitTunnel tunnel, final AbortMultipartUploadRequest request,
            final MssCompletedCallback<AbortMultipartUploadResult, MssError> callback) {
        if (request == null) {
            MssError mssError = new MssError(new ClientException(1, 104,
                    new NullPointerException("putObjectRequest不能为null")), null);
            callback.onFailure(mssError);
            return;
        }

        if (!VerifyUtils.isValidBucketName(request.bucket)) {
            MssError mssError = new MssError(new ClientException(1, 101,
                    new IllegalArgumentException("bucket命名不规范")), null);
            callback.onFailure(mssError);
            return;
        }

        if (!VerifyUtils.isValidKey(request.key)) {
            MssError mssError = new MssError(new ClientException(1, 102,
                    new IllegalArgumentException("object命名不规范")), null);
            callback.onFailure(mssError);
            return;
        }

        IMssService service = tunnel.getRetrofit().create(IMssService.class);
        final MssConfig config = tunnel.getConfig();
        Call<Void> call = service.abortMultipartUpload(config.serviceUtils.getS3PlusUrl() + "/"
                + request.bucket + "/" + request.key, request.uploadId);
        call.enqueue(new MssBaseResponse<Void>() {

            @Override
            public void onSuccess(Response<Void> response) {
                MultipartUploadCell multipartUploadCell = uploadCells.get(request.uploadId);
                reportMonitor(multipartUploadCell, canceledErrorCode, tunnel.getBizId(), null);
                closeStream(multipartUploadCell);
                if (callback != null) {
                    callback.onSuccess(new AbortMultipartUploadResult(response));
                }
            }


            @Override
            public void onError(ClientException e, ServiceException serviceException) {
                if (callback != null) {
                    callback.onFailure(new MssError(e, serviceException));
                }
            }
        });
    }

    /**
     * Validates the request, then fetches the parts the server holds for uploadId. The response
     * body is handed to the callback unchanged, and no local state is touched.
     */
    public void listParts(MssRetrofitTunnel tunnel, ListPartsRequest request,
            final MssCompletedCallback<ListPartsResult, MssError> callback) {
        if (request == null) {
            MssError mssError = new MssError(new ClientException(1, 104,
                    new NullPointerException("putObjectRequest不能为null")), null);
            callback.onFailure(mssError);
            return;
        }

        if (!VerifyUtils.isValidBucketName(request.bucket)) {
            MssError mssError = new MssError(new ClientException(1, 101,
                    new IllegalArgumentException("bucket命名不规范")), null);
            callback.onFailure(mssError);
            return;
        }

        if (!VerifyUtils.isValidKey(request.key)) {
            MssError mssError = new MssError(new ClientException(1, 102,
                    new IllegalArgumentException("object命名不规范")), null);
            callback.onFailure(mssError);
            return;
        }

        final MssConfig config = tunnel.getConfig();
        IMssService service = tunnel.getRetrofit().create(IMssService.class);
        Call<ListPartsResult> call = service.listParts(config.serviceUtils.getS3PlusUrl() + "/"
                + request.bucket + "/" + request.key, request.uploadId);
        call.enqueue(new MssBaseResponse<ListPartsResult>() {

            @Override
            public void onError(ClientException e, ServiceException serviceException) {
                if (callback != null) {
                    callback.onFailure(new MssError(e, serviceException));
                }
            }

            @Override
            public void onSuccess(Response<ListPartsResult> response) {
                if (callback != null) {
                    callback.onSuccess(response.body());
                }
            }
        });
    }

    /**
     * Null-safe for the cell and for its stream. Closeable makes a second close a no-op, so
     * cancel, abort and completion can each call this on the same cell. Close errors are only
     * printed.
     */
    private void closeStream(MultipartUploadCell cell) {
        if (cell == null || cell.fileStream == null) return;
        try {
            cell.fileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 上传监控
     */
    private void reportMonitor(MultipartUploadCell uploadCell, int errorCode, String bizId, MssError error) {
        if (uploadCell == null) return;

        // Duration is the current time minus the cell's startTime, in milliseconds. It is reported
        // only when startTime was set and the duration is within timeoutLimit seconds. Example:
        // with timeoutLimit 60, a 45000 ms upload is reported, and a 70000 ms upload is skipped.
        long endData = System.currentTimeMillis();
        long startTime = uploadCell.startTime;
        int duration = (int) (endData - startTime);

        if (startTime > 0 && duration <= MssCoreConfig.timeoutLimit * 1000) {
            MssMonitorUtils.reportPv("s3_multi_upload", errorCode, (int) uploadCell.contentLength, 0, duration);

            // Error code string is "200" on success; otherwise it comes from ErrorCodeConvert.
            MssMonitorUtils.reportUploadDefault(StringUtils.replaceDefault(bizId, uploadCell.bucketName),
                    "s3_multi_upload",
                    (error == null) ? "200" : ErrorCodeConvert.toErrorCodeString(error),
                    (int) uploadCell.contentLength,
                    duration);
        }
    }
}
