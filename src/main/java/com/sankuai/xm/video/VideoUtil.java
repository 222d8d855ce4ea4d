package com.sankuai.xm.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

/**
 * 视频文件工具
 */
public class VideoUtil {
    /** 通用视频mime-type */
    public static final String MIME_TYPE_MPEG = "video/mpeg";

    /**
     * 获取视频编码格式 int 值, 先通过 extractor 找到视频编码轨道，然后传入对应的 key 得到相应的 int 值
     * @param uri 视频地址
     * @param formatKey MediaFormat 中定义的 int 值的字符串
     * @param defaultValue 默认值
     * @return 获取结果，若不存在返回默认值
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getTrackFormatInt(Uri uri, String formatKey, int defaultValue) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(uri.toString());
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            // An unreadable source yields defaultValue instead of throwing.
            return defaultValue;
        }
        // Only a track whose MIME is exactly video/mpeg matches; otherwise defaultValue is
        // returned.
        MediaFormat trackFormat = VideoUtil.findTrackFormat(extractor, MIME_TYPE_MPEG);
        extractor.release();

        return trackFormat != null && trackFormat.containsKey(formatKey) ? trackFormat.getInteger(formatKey) : defaultValue;
    }

    /**
     * 获取视频元数据 int 值
     * @param uri 视频地址
     * @param keyCode MediaMetadataRetriever 中定义的 int 值 key, 常量都以 METADATA_KEY 开头
     * @param defaultValue 默认值
     * @return 获取结果，若不存在返回默认值
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static int extractMetadataInt(Uri uri, int keyCode, int defaultValue) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String intStr;
        try {
            retriever.setDataSource(uri.toString());
            intStr = retriever.extractMetadata(keyCode);
        } finally {
            releaseRetriever(retriever);
        }
        // A missing key yields defaultValue. Non-numeric text makes parseInt throw
        // NumberFormatException.
        return intStr == null ? defaultValue : Integer.parseInt(intStr);
    }

    /**
     * 获取指定时间点的视频帧
     * @param uri 视频地址
     * @param milliSeconds 时间点，毫秒
     * @return 时间点对应的视频帧位图
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getFrameAtTime(Uri uri, long milliSeconds) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.toString());
            // The retriever takes microseconds. Example: 1500 ms becomes 1,500,000 µs.
            return retriever.getFrameAtTime(milliSeconds * 1000);
        } finally {
            releaseRetriever(retriever);
        }
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 找到指定类型的媒体轨道格式
     * @param extractor 媒体轨道提取器
     * @param mimeType 媒体类型
     * @return 指定类型的媒体轨道格式
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static MediaFormat findTrackFormat(MediaExtractor extractor, String mimeType) {
        MediaFormat format;
        // Returns the first matching track in index order, or null when none match or there are no
        // tracks.
        for (int i = 0; i < extractor.getTrackCount(); i ++) {
            format = extractor.getTrackFormat(i);
            if (mimeType.equals(format.getString(MediaFormat.KEY_MIME))) {
                return format;
            }
        }
        return null;
    }

    /**
     * 获取视频码率
     * @param uri 视频地址
     * @return 码率
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getBitRate(Uri uri) {
        // Returns 0 when the file has no bitrate entry.
        return VideoUtil.extractMetadataInt(uri, MediaMetadataRetriever.METADATA_KEY_BITRATE, 0);
    }

    /**
     * 获取视频时长，单位毫秒
     * @param uri 视频地址
     * @return 时长
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getDuration(Uri uri) {
        // Returns 0 when the duration entry is absent.
        return VideoUtil.extractMetadataInt(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
    }

    /**
     * 获取视频帧率
     * @param uri 视频地址
     * @return 帧率
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getFrameRate(Uri uri) {
        // Defaults to -1, unlike the metadata getters that default to 0.
        return VideoUtil.getTrackFormatInt(uri, MediaFormat.KEY_FRAME_RATE, -1);
    }

    /**
     * 获取视频高度
     * @param uri 视频地址
     * @return 高度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getHeight(Uri uri) {
        return VideoUtil.extractMetadataInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
    }

    /**
     * 获取视频帧间隔
     * @param uri 视频地址
     * @return 帧间隔
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getIFrameInterval(Uri uri) {
        // Defaults to -1 when no matching track has the key.
        return VideoUtil.getTrackFormatInt(uri, MediaFormat.KEY_I_FRAME_INTERVAL, -1);
    }

    /**
     * 获取视频旋转角度
     * @param uri 视频地址
     * @return 旋转角度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRotation(Uri uri) {
        // Returns 0 when no rotation is recorded.
        return VideoUtil.extractMetadataInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
    }

    /**
     * 获取视频宽度
     * @param uri 视频地址
     * @return 宽度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getWidth(Uri uri) {
        return VideoUtil.extractMetadataInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
    }
}
