package com.sankuai.meituan.mtplayer.streamlake;

/**
 * Bundle keys for player network and decode status. Each key string is the same as its constant
 * name.
 */
public class NetStatusConstants {
    // 服务器ip地址
    public static final String SERVER_IP = "SERVER_IP";
    // Video Download Data Rate，视频下载数据速率。
    public static final String VIDEO_DPS = "VIDEO_DPS";
    // Video Decode Frame Rate，视频解码帧率。
    public static final String VIDEO_FPS = "VIDEO_FPS";
    // audio cached duration，音频缓存时长。
    public static final String AUDIO_CACHE = "AUDIO_CACHE";
    // video cached duration，视频缓存时长。
    public static final String VIDEO_CACHE = "VIDEO_CACHE";
    // Video width，视频宽度。
    public static final String VIDEO_WIDTH = "VIDEO_WIDTH";
    // Video height，视频高度 。
    public static final String VIDEO_HEIGHT = "VIDEO_HEIGHT";
}
