package com.sankuai.saas.biz.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 推送业务处理情况错误意义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PushBizHandleState {
    /**
     * 成功处理
     */
    int SUCCESS = 0;
    /**
     * 静音模式
     */
    int MUTE = 256;
    /**
     * 音量小
     */
    int LOW_VOLUME = MUTE << 1;
    /**
     * 无音频文件
     */
    int NO_AUDIO_FILE = LOW_VOLUME << 1;
    /**
     * 无通知权限
     */
    int NO_NOTIFY_PERMISSION = NO_AUDIO_FILE << 1;
    /**
     * 手机无振动设备
     */
    int NO_VIBRATOR = NO_NOTIFY_PERMISSION << 1;

    /**
     * 没有开启Notify消息
     */
    int NO_HORN_ENABLE = NO_VIBRATOR <<1;

}
