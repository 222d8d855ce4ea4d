package com.sankuai.saas.foundation.xunfei;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.xunfei.callback.OnSemantemeRecogCallback;
import com.sankuai.saas.foundation.xunfei.callback.OnVoiceRecogCallback;

/**
 * 讯飞能力对外暴露接口
 */
public interface XunfeiService {

    /**
     * 初始化讯飞语音识别SDK
     */
    void init();

    /**
     * 开始语音识别
     *
     * @param callback 回调
     * @return token 获取有效的语音识别token成功，用于停止语音识别<br>
     * -1：获取有效的语音识别token异常
     */
    int startVoiceRecognition(@NonNull final OnVoiceRecogCallback callback);

    /**
     * 停止语音识别
     */
    void stopVoiceRecognition(final int token);

    /**
     * 开始语义识别
     *
     * @param semanteme 语义文本
     * @param callback  回调
     */
    void recognizeSemanteme(@NonNull final String semanteme, @NonNull final OnSemantemeRecogCallback callback);

    /**
     * 销毁
     */
    void destroy();
}
