package com.sankuai.xm.video;

/**
 * Receives the recording outcome: success with VideoInfo, cancel, or failure with a code.
 */
public interface RecordCallback {
    /**
     * 录制完成
     *
     * @param videoInfo 录制结果
     */
    void onSuccess(VideoInfo videoInfo);

    /**
     * 取消录制
     */
    void onCancel();

    /**
     * 录制错误
     *
     * @param error   错误码
     * @param message 错误信息
     */
    void onFailure(int error, String message);
}
