/*
 * Declares attribute storage for short videos: attributes are attached as an extension JSON string
 * by file path or by file id, and read back by path as a non-null string map whose keys include
 * the constants below.
 */
package com.sankuai.xm.im.message.api;

import androidx.annotation.NonNull;

import java.util.Map;

public interface VideoService {

    /**********************************************************************************************
     * 小视频相关
     **********************************************************************************************/
    int addVideoAttribute(String filePath, String extJson);//用户传入文件的路径

    /**
     * Keys by file id instead of path and, unlike addVideoAttribute, returns no result.
     */
    void setVideoAttribute(String fileId, String extJson);

    // 获取源视频的属性值用源文件路径作为参数
    @NonNull
    Map<String, String> getVideoAttributes(String filePath);

    // 小视频的宽度
    public static final String KEY_WIDTH = "width";

    // 小视频的高度
    public static final String KEY_HEIGHT = "height";

    // 小视频的时长
    public static final String KEY_DURATION = "duration";

    // 小视频的方向
    public static final String KEY_ORIENTATION = "orientation";
}
