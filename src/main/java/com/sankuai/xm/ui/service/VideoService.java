/*
 * Declares a store of video metadata kept per URI as string maps, where the KEY_ constants name
 * the width, height, duration and orientation entries.
 */
package com.sankuai.xm.ui.service;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Videos SDK上下文信息：视频，可以读取其宽度、高度、时间、方向等信息
 */
public interface VideoService {
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";
    String KEY_DURATION = "duration";
    String KEY_ORIENTATION = "orientation";

    void setInfo(String uri, String info);

    @NonNull
    Map<String, String> getInfo(String uri);

    int getInt(String uri, String key);
}
