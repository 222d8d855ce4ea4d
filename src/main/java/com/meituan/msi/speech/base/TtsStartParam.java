package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of speech ttsStart (what to speak), handed unchanged to the host's adaptor.
 */
@MsiSupport
public class TtsStartParam {
}
