/*
 * Holds the string constants for voice names, text formats and output audio formats, plus a check
 * against the supported voices. checkVoiceNameValid scans the private array, and
 * supportVoiceNameList() returns that same array object, so writing into the returned array
 * changes what the check accepts.
 */
package com.meituan.ai.speech.embedtts.constant;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class TTSSettings {

    public static final String VOICE_NAME_XIAO_QI = "xiaoqi";
    public static final String VOICE_NAME_XIAO_YU = "xiaoyu";
    public static final String DEFAULT_VOICE_NAME = VOICE_NAME_XIAO_QI;

    public static final String TEXT_FORMAT_TEXT = "text";
    public static final String TEXT_FORMAT_XML = "xml";

    public static final String OUTPUT_AUDIO_FORMAT_PCM = "pcm";
    public static final String OUTPUT_AUDIO_FORMAT_WAV = "wav";
    public static final String OUTPUT_AUDIO_FORMAT_MP3 = "mp3";

    private static final String[] supportVoiceNameList = {
            VOICE_NAME_XIAO_QI,
            VOICE_NAME_XIAO_YU
    };

    /**
     * Null or empty input returns false; otherwise the match is exact and case-sensitive, so
     * "xiaoyu" passes and "XiaoYu" does not.
     */
    public static boolean checkVoiceNameValid(String voiceName) {
        if (TextUtils.isEmpty(voiceName)) {
            return false;
        }
        for (String name : supportVoiceNameList) {
            if (name.equals(voiceName)) {
                return true;
            }
        }
        return false;
    }

    public static String[] supportVoiceNameList() {
        return supportVoiceNameList;
    }
}
