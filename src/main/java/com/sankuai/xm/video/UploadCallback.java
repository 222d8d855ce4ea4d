package com.sankuai.xm.video;

/**
 * Told of a video upload's progress in percent, and of its result: the video and cover URLs, or
 * an error code and message.
 */
public interface UploadCallback {

    void onProgress(int progress);

    void onSuccess(int code, String videoUrl, String coverUrl);

    void onFailure(int code, String message);
}
