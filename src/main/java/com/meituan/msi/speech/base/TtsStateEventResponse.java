package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Event ttsStateEvent: a TTS state change the host's adaptor reports.
 */
@MsiSupport
public class TtsStateEventResponse {
}
