/*
 * Runs object downloads and uploads through the static tunnel's DownloadManager and UploadManager,
 * and reports progress, results and errors to a Callback. getObject and uploadCell each turn a
 * request into a RequestMessage with buildRequestMessage, wrap it in a RequestAdapter that feeds a
 * task builder, and attach a SignListener that asks config.authProvider to sign the message. The
 * TaskListener from createTaskListener sends success to handleDownloadResult or
 * handleUploadResult, and sends failure to deliverError. The request type captured at construction
 * decides the URL shape, the HTTP method and how results are parsed. Instances come from create.
 */
package com.meituan.android.mss.net;

import android.content.Context;

import com.meituan.android.mss.download.GetObjectRequest;
import com.meituan.android.mss.download.GetObjectResult;
import com.meituan.android.mss.model.MssBaseResult;
import com.meituan.android.mss.model.MssConfig;
import com.meituan.android.mss.model.S3UploadResult;
import com.meituan.android.mss.model.VenusUploadResult;
import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.net.error.ServiceException;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.mss.upload.PutObjectResult;
import com.meituan.android.mss.upload.UploadCell;
import com.meituan.android.mss.utils.FileUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.RequestMessage;
import com.sankuai.statictunnel.common.SignListener;
import com.sankuai.statictunnel.common.TaskListener;
import com.sankuai.statictunnel.download.DownloadManager;
import com.sankuai.statictunnel.download.DownloadTask;
import com.sankuai.statictunnel.download.TaskResult;
import com.sankuai.statictunnel.upload.UploadManager;
import com.sankuai.statictunnel.upload.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STNetworkTunnel {

    private static final String TAG = "NetworkTunnel";

    private final Context context;
    public MssConfig config;
    /**
     * Copied from config once in the constructor. URL building and result parsing use this copy,
     * while the sign listeners read config.requestType at signing time.
     */
    private MssBaseRequest.RequestType requestType;
    /**
     * One configuration shared by every download and upload task this instance builds; it is
     * passed to DownloadManager.getInstance and UploadManager.getInstance.
     */
    private TunnelConfig tunnelConfig;

    private STNetworkTunnel(Context context, MssConfig config) {
        this.context = context;
        this.config = config;
        this.requestType = config.requestType;
        tunnelConfig = new TunnelConfig();
        // The download and upload concurrency limits are both set from the same config.maxRequests
        // value.
        tunnelConfig.setMaxDownloadConcurrent(config.maxRequests);
        tunnelConfig.maxUploadConcurrent = config.maxRequests;
        tunnelConfig.setRaptorUpload(false);
        tunnelConfig.setBizId("s3");
    }

    private RequestMessage buildRequestMessage(MssBaseRequest request) {
        String channel = config.serviceUtils.getUrl(requestType);
        String body = resolveBody(request);
        // Only a PutObjectRequest changes the method, to POST for Venus and PUT otherwise. Every
        // other request, including GetObjectRequest, goes out as GET.
        String method = "GET";
        if (request instanceof PutObjectRequest) {
            if (requestType == MssBaseRequest.RequestType.Venus) {
                method = "POST";
            } else {
                method = "PUT";
            }
        }
        //构造URL
        String url = "";
        // Venus URLs address the bucket only; other types also append the key, so channel C,
        // bucket b and key k give "C/b/k".
        if (requestType == MssBaseRequest.RequestType.Venus) {
            url = channel + "/" + request.bucket;
        } else {
            url = channel + "/" + request.bucket + "/" + request.key;
        }
        //构造头
        Map<String, String> header = new HashMap<>();
        List<Header> headers = request.headers;
        if (headers != null) {
            // Headers are collected into a map, so a later header with the same name replaces an
            // earlier one.
            for (Header h : headers) {
                header.put(h.getName(), h.getValue());
            }
        }
        return new RequestMessage(url, body, method, header);
    }

    /**
     * The returned string fills the RequestMessage body field and holds a content type. It is the
     * request's own contentType when that is non-empty, otherwise a type guessed from uploadPath.
     * For requests that are not puts it is empty.
     */
    private String resolveBody(MssBaseRequest request) {
        String contentType = "";
        if (request instanceof PutObjectRequest) {
            PutObjectRequest putRequest = (PutObjectRequest) request;
            if (StringUtils.isEmpty(putRequest.contentType)) {
                contentType = FileUtils.guessContentType(putRequest.uploadPath);
            } else {
                contentType = putRequest.contentType;
            }
        }
        return contentType;
    }

    /**
     * Builds a GetObjectResult and passes it to onSuccess. Venus results wrap the response body.
     * For other types, a successful result is sized by the length of the file whose path is in
     * result.getMessage(), and an unsuccessful one wraps the body. Does nothing without a
     * callback.
     */
    private void handleDownloadResult(TaskResult result, Callback callback) {
        if (callback == null) {
            return;
        }
        byte[] body = result.getBody();
        if (requestType == MssBaseRequest.RequestType.Venus) {
            GetObjectResult downloadResult = new GetObjectResult(body);
            callback.onSuccess(downloadResult);
        } else {
            if (result.isSuccess()) {
                File file = new File(result.getMessage());
                GetObjectResult downloadResult = new GetObjectResult(file.length());
                callback.onSuccess(downloadResult);
            } else {
                GetObjectResult downloadResult = new GetObjectResult(body);
                callback.onSuccess(downloadResult);
            }
        }
    }

    /**
     * Venus responses with a body are parsed into a VenusUploadResult, and a parsed failure
     * becomes a ServiceException with code 0 and the parsed errorType. Every other case, including
     * Venus with a null body, reports success with an S3UploadResult that carries only
     * result.extra.
     */
    private void handleUploadResult(TaskResult result, Callback callback) {
        if (callback == null) {
            return;
        }
        byte[] body = result.getBody();
        if (requestType == MssBaseRequest.RequestType.Venus && body != null) {
            VenusUploadResult venusUploadResult = VenusUploadResult.parse(body);
            if (venusUploadResult.success) {
                PutObjectResult uploadResult = new PutObjectResult(venusUploadResult);
                callback.onSuccess(uploadResult);
            } else {
                deliverError(null, new ServiceException(0, venusUploadResult.errorType), callback);
            }
        } else {
            S3UploadResult s3UploadResult = new S3UploadResult();
            s3UploadResult.extra = result.extra;
            PutObjectResult uploadResult = new PutObjectResult(s3UploadResult);
            callback.onSuccess(uploadResult);
        }
    }

    /**
     * Downloads to filePath asynchronously, and the outcome reaches the callback through
     * createTaskListener(true, ...). Signing happens when the tunnel calls onSign, not while the
     * task is built.
     */
    public void getObject(GetObjectRequest getObjectRequest, String filePath, Callback callback) {
        SignListener signListener = new SignListener() {
            @Override
            public void onSign(RequestMessage signMessage) {
                config.authProvider.signRequest(signMessage, config.requestType);
            }
        };
        RequestMessage requestMessage = buildRequestMessage(getObjectRequest);
        RequestAdapter requestAdapter = new RequestAdapter(requestMessage);
        DownloadTask.Builder builder = new DownloadTask.Builder()
                .setManager(DownloadManager.getInstance(tunnelConfig))
                .setUrl(requestAdapter.getUrl())
                .setFilePath(filePath)
                .setSignListener(signListener)
                .setListener(createTaskListener(true, callback));

        // Copies each header from the adapter onto the download task.
        for (String key : requestAdapter.getHeaderMap().keySet()) {
            builder.addHeader(key, requestAdapter.getHeaderMap().get(key));
        }
        DownloadTask downloadTask = builder.build();
        downloadTask.executeAsync();
    }

    /**
     * Uploads the cell's file; the callback gets progress and the outcome through
     * createTaskListener(false, ...).
     */
    public void uploadCell(UploadCell cell, Callback callback) {
        SignListener signListener = new SignListener() {
            @Override
            public void onSign(RequestMessage signMessage) {
                config.authProvider.signRequest(signMessage, config.requestType);
            }
        };
        RequestMessage requestMessage = buildRequestMessage(cell.request);
        // Cell headers are merged after the request headers, so when two share a name the cell's
        // value wins.
        requestMessage.headers.putAll(cell.headers);
        RequestAdapter requestAdapter = new RequestAdapter(requestMessage);
        UploadTask task = new UploadTask.Builder().
                manager(UploadManager.getInstance(tunnelConfig))
                .url(requestAdapter.getUrl())
                .addHeaders(requestAdapter.getHeaderMap())
                .filePath(cell.getFilePath())
                .contentType(requestAdapter.getContentType())
                .method(requestAdapter.getMethod())
                .signListener(signListener)
                .listener(createTaskListener(false, callback))
                .build();
        //关联
        cell.uploadTask = task;
        // The task is stored on the cell before execute is called, so the cell already holds it
        // once the transfer starts.
        task.execute();
    }

    public static STNetworkTunnel create(Context context, MssConfig config) {
        // Keeps the application context rather than the caller's, so the tunnel does not hold a
        // short-lived context alive.
        return new STNetworkTunnel(context.getApplicationContext(), config);
    }

    /**
     * The download flag picks which result handler runs on success; failure handling is shared by
     * both directions.
     */
    private TaskListener createTaskListener(final boolean download, final Callback callback) {
        return new TaskListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long total, int transferred) {
                // The tunnel gives total first, but Callback.onProgress takes progress first, so
                // the arguments are swapped here. For example, total 1000 and transferred 250
                // reach the callback as (250, 1000).
                MssLog.logDebug(TAG, "total:" + total + ";transferred:" + transferred);
                if (callback != null) {
                    callback.onProgress(transferred, total);
                }
            }

            @Override
            public void onSuccess(TaskResult result) {
                MssLog.logDebug(TAG, "static tunnel success");
                if (download) {
                    handleDownloadResult(result, callback);
                } else {
                    handleUploadResult(result, callback);
                }
            }

            @Override
            public void onFailure(TaskResult result) {
                // A response body means the server answered, so it becomes a ServiceException with
                // the response code. Without a body the failure is wrapped in a ClientException
                // with code 0 and the task's exception.
                if (result.getBody() != null) {
                    ServiceException serviceException = new ServiceException(result.getCode(), result.getBody());
                    MssLog.logMessage(TAG, "fail:" + serviceException.getError());
                    deliverError(null, serviceException, callback);
                } else {
                    ClientException clientException = new ClientException(0, result.getException());
                    deliverError(clientException, null, callback);
                }
            }
        };
    }

    /**
     * Every call in this class passes exactly one non-null exception. Does nothing without a
     * callback.
     */
    private void deliverError(ClientException clientException, ServiceException serviceException, Callback callback) {
        if (callback == null) {
            return;
        }
        callback.onError(new MssError(clientException, serviceException));
    }

    /**
     * Supplied by callers of getObject and uploadCell. It may be null, in which case progress,
     * results and errors are dropped.
     */
    public interface Callback {

        void onProgress(long progress, long max);

        void onSuccess(MssBaseResult result);

        void onError(MssError error);
    }
}
