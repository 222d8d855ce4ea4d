package com.sankuai.xm.video;

/**
 * Uploads a recorded video with its cover and metadata, and downloads a video by key. uploadSync
 * hands back its result directly; uploadAsync returns nothing, so its outcome arrives only through
 * the callback.
 */
public interface IVideoLoader {

    /**
     * 异步上传视频
     *
     * @param videoPath      视频路径
     * @param coverPath      封面路径
     * @param timeLen        视频时长
     * @param videoSize      视频大小
     * @param height         视频高度
     * @param width          视频宽度
     * @param uploadListener 上传回调
     */
    void uploadAsync(String videoPath, String coverPath, long timeLen, long videoSize, int height, int width, UploadCallback uploadListener);

    /**
     * 同步上传视频
     *
     * @param videoPath      视频路径
     * @param coverPath      封面路径
     * @param timeLen        视频时长
     * @param videoSize      视频大小
     * @param height         视频高度
     * @param width          视频宽度
     * @param uploadListener 上传回调
     * @return 上传结果
     */
    UploadVideoResult uploadSync(String videoPath, String coverPath, long timeLen, long videoSize, int height, int width, UploadCallback uploadListener);


    /**
     * 下载视频
     *
     * @param key      视频key
     * @param savePath 保存路径
     * @param callback 下载中回调
     */
    void downloadVideo(String key, String savePath, DownloadCallback callback);

}
