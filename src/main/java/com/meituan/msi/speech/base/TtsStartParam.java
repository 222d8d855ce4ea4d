package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of speech ttsStart (what to speak, and the speech service's keys and synthesis
 * mode), handed unchanged to the host's adaptor.
 */
@MsiSupport
public class TtsStartParam {
    public String text;
    public String appKey;
    public String secretKey;
    public String synthMode;
}
