package com.sankuai.xm.video;

/**
 * Result of a video upload: the URLs of the uploaded video and its cover, or the failure code and
 * message.
 */
public class UploadVideoResult {
    private int code;
    private String message;
    private String videoUrl;
    private String coverUrl;

    public UploadVideoResult(String videoUrl, String coverUrl) {
        this.code = VideoRes.CODE_SUCCESS;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    public UploadVideoResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
