package com.meituan.passport.utils;

import com.meituan.passport.pojo.request.SmsParams;

/**
 * The SMS code lengths a code request asks for: the code's own length, and the length used when
 * the code is read out by a voice call (or the other way round).
 */
public final class VerficationCodeLenABTestUtils {

    /** Length of a texted code. */
    static final int CODE_LENGTH = 6;
    /** Length of a code read out by a voice call. */
    static final int VOICE_CODE_LENGTH = 4;

    private VerficationCodeLenABTestUtils() {
    }

    public static int getCodeLength() {
        return CODE_LENGTH;
    }

    public static int getAlternateLength() {
        return VOICE_CODE_LENGTH;
    }

    /** The length of the other kind of code than the one asked for. */
    public static int getOtherLength(SmsParams params) {
        Boolean voice = params.needVoice.getValue();
        return voice != null && voice ? CODE_LENGTH : VOICE_CODE_LENGTH;
    }
}
