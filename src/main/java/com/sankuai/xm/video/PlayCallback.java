package com.sankuai.xm.video;

/**
 * Receives playback progress, a failure with code and message, or cancellation.
 */
public interface PlayCallback {
    /**
     * 播放进度
     *
     * @param progress 播放进度
     */
    void onPlayProgress(int progress);

    /**
     * 播放错误
     *
     * @param error   错误码
     * @param message 错误信息
     */
    void onFailure(int error, String message);

    /**
     * 播放取消
     */
    void onCancel();
}
