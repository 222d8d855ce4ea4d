/*
 * Binds the base controller to VideoPlayerParam and adds view-level operations: attaching to a
 * container, taking a screenshot, setting brightness, and stopping, resuming or resetting
 * playback.
 */
package com.meituan.android.mtplayer.video.callback;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.meituan.android.mtplayer.video.VideoPlayerParam;

public interface IPlayerController extends IPlayerBaseController<VideoPlayerParam> {

    void attachToContainer(ViewGroup container);

    /**
     * 停止播放
     */
    void stopPlayback();

    /**
     * 恢复播放
     */
    void resumePlayback();

    /**
     * 播放内核重置
     */
    void resetPlayer();

    /**
     * 获取当前视图的截图
     */
    Bitmap getVideoBitmap();

    /**
     * 设置亮度
     */
    void setBrightness(float brightness);
}
