package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Event ttsStateEvent: a TTS state change the host's adaptor reports (its event code and message).
 */
@MsiSupport
public class TtsStateEventResponse {
    public int code;
    public String message;
}
