package com.sankuai.statictunnel.Tunnel;

import com.sankuai.statictunnel.common.RequestMessage;
import com.sankuai.statictunnel.download.DownloadResponse;
import com.sankuai.statictunnel.download.DownloadTask;
import com.sankuai.statictunnel.upload.UploadTask;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Transport used for tunnel downloads and uploads. configure applies a TunnelConfig to it.
 */
public interface TunnelClient {

    /**
     * 下载入队
     *
     * @param downloadTask 下载任务
     */
    void enqueueDownload(DownloadTask downloadTask);


    /**
     * Returns the response directly, unlike enqueueDownload. Network failures reach the caller as
     * IOException.
     */
    DownloadResponse download(DownloadTask downloadTask, RequestMessage requestMessage) throws IOException;

    /**
     * 上传
     *
     * @param requestMessage 请求信息
     * @param requestBody    上传body
     * @param uploadTask     上传任务
     * @return 响应
     * @throws IOException IO异常
     */
    Response upload(RequestMessage requestMessage, RequestBody requestBody, UploadTask uploadTask) throws IOException;

    /**
     * 取消任务
     *
     * @param downloadTask 下载任务
     */
    void cancelDownload(DownloadTask downloadTask);

    void configure(TunnelConfig config);
}
