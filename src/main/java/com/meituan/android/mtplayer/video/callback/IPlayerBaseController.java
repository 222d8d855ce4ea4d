/*
 * Playback control contract generic over the parameter type, so each controller accepts only its
 * own BasePlayerParam subclass in setDataSource.
 */
package com.meituan.android.mtplayer.video.callback;

import android.support.annotation.FloatRange;

import com.meituan.android.mtplayer.video.BasePlayerParam;

public interface IPlayerBaseController<T extends BasePlayerParam> {
    /**
     * Controller停止播放.
     */
    void stop();
    /**
     * 设置播放的视频参数信息
     */
    void setDataSource(T playerParam);

    /**
     * 当前播放时间
     */
    int getCurrentPosition();

    /**
     * 停止播放，并且释放资源
     */
    void release();

    /**
     * 播放的视频总时长
     */
    int getDuration();

    /**
     * 播放的seek定位
     */
    void seekTo(int msec);

    /**
     * 播放器暂停
     */
    void pause();

    /**
     * 播放器开始播放
     */
    void start();


    /**
     * 播放器是否正在播放
     */
    boolean isPlaying();

    /**
     * 设置播放器是否循环播放
     */
    void setLooping(boolean looping);

    /**
     * Single volume level; setStereoVolume below sets the left and right channels separately.
     */
    void setVolume(float volume);

    void setStereoVolume(float leftVolume, float rightVolume);

    /**
     * The FloatRange annotation limits speed to 0.0 through 6.0 for lint checks; the annotation
     * itself does not enforce it at runtime.
     */
    void setPlaySpeed(@FloatRange(from = 0.0, to = 6.0) float playSpeed);
    /**
     * Controller重置播放.
     */
    void reset();
}
