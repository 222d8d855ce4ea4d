package com.sankuai.xm.video;

/**
 * Receives download progress and one result: success or failure, each with a code and a message.
 */
public interface DownloadCallback {
    /**
     * 下载完成
     *
     * @param error   错误码
     * @param message 错误信息
     */
    void onSuccess(int error, String message);

    /**
     * 下载错误
     *
     * @param error   错误码
     * @param message 错误信息
     */
    void onFailure(int error, String message);

    /**
     * 下载进度
     *
     * @param progress 进度
     */
    void onProgress(int progress);
}
