package com.sankuai.saas.foundation.audio.model;

import android.media.MediaPlayer;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 具体需要播放的音频声源
 */
public interface ISound extends Parcelable {

    /**
     * 获取创建该Sound时的开机时钟时间
     *
     * @return - 单位毫秒
     */
    long getCreateElapsedRealtime();

    /**
     * 可选
     *
     * @return - id
     */
    @Nullable
    String getId();

    /**
     * 播放的优先级。
     */
    int getPriority();

    /**
     * @return - 语言资源文件名
     */
    String getResFileName();

    /**
     * 为 MediaPlayer 设置数据源
     *
     * @param mediaPlayer - 会修改该对象
     * @return - 是否设置 DataSource 成功
     */
    boolean setDataSource(@NonNull MediaPlayer mediaPlayer);

    /**
     * 这里检查各种参数是否合法
     *
     * @return - 是否有效，若为true，则可以加入播放队列
     */
    boolean isValid();

    /**
     * 是否需要在播放时调节音量
     */
    boolean needAdjustVolume();

    /**
     * @return - 再次播放前的间隔，-1 表示不再重复播放
     */
    @IntRange(from = -1)
    long needRepeat();

    /**
     * 播放前的对播放次数的统计
     */
    void onStart();

    /**
     * Redeclared so every implementation supplies its own equality, hash and text form. Sounds are
     * sent inside Intents as Parcelables, so each needs a CREATOR that reads in write order.
     */
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    @Override
    String toString();
}
