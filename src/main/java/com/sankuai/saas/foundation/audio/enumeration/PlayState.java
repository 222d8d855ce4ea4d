/*
 * Source-only result codes for a play request. 1 means the audio can be played, 2 to 4 reject a
 * missing or invalid file or bad arguments, and 5 to 7 report text-to-speech failures. Lint flags
 * any other int where the annotation is applied.
 */
package com.sankuai.saas.foundation.audio.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PlayState.SUCCESS, PlayState.DONT_EXIST, PlayState.INVALID, PlayState.ILLEGAL_PARAMETER,
        PlayState.TTS_INIT_FAIL, PlayState.TTS_NOT_INIT, PlayState.TTS_ERROR})
@Retention(RetentionPolicy.SOURCE)
public @interface PlayState {
    // 音频可播放状态
    int SUCCESS = 1;
    // 音频文件不存在
    int DONT_EXIST = 2;
    // 音频文件无效
    int INVALID = 3;
    // 传入参数不合法
    int ILLEGAL_PARAMETER = 4;
    // tts 初始化失败
    int TTS_INIT_FAIL = 5;
    // tts 未初始化
    int TTS_NOT_INIT = 6;
    // tts error
    int TTS_ERROR = 7;
}
