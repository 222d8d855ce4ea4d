/*
 * Request arguments for voice playback: a required path and a time limit.
 */
package com.meituan.msi.api.voice;

import com.meituan.msi.annotations.MsiParamChecker;

public class PlayVoiceParam {
    @MsiParamChecker(required = true)
    public String path; //voice path
    public int duration = 60; //seconds, default 60
}
