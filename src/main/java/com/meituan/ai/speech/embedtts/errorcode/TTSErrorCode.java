/*
 * Defines the SDK error codes and converts native engine status values into them. mapEngineStatus
 * maps a status to a code, and getErrorMessage gives a Chinese description for the engine codes.
 * The 1000xx to 1004xx codes cover config, init, model, license, text and parameter errors, and
 * the 1005xx codes come from engine status. ERROR_OUTPUT_INTERRUPTED is the only public 1005xx
 * code apart from ERROR_ENGINE_GENERIC, and CustomEmbedTtsCallback uses it to hold back
 * interrupted playback failures.
 */
package com.meituan.ai.speech.embedtts.errorcode;

/**
 * @ClassName TTSErrorCode
 * @Description: TTS错误码定义
 *
 */
public class TTSErrorCode {
    /**
     * 由引擎状态值转换而来的错误码。
     */
    private static final int ERROR_ENGINE_INTERNAL = 100502;
    private static final int ERROR_ENGINE_INPUT_UNREADABLE = 100501;
    public static final int ERROR_OUTPUT_INTERRUPTED = 100503;
    private static final int ERROR_ENGINE_UNINITIALIZED = 100504;
    private static final int ERROR_ENGINE_UNKNOWN = 100598;
    private static final int ERROR_ENGINE_OTHER = 100599;

    /**
     * Public codes are grouped by range: 1000xx config, 1001xx init, model, license and auth,
     * 1002xx text, and 1004xx parameters.
     */
    public static final int ERROR_CONFIG_INVALID = 100001;
    public static final int ERROR_INIT_FAILED = 100100;
    public static final int ERROR_INIT_TIMEOUT = 100101;
    public static final int ERROR_MODEL_MISSING = 100103;
    public static final int ERROR_MODEL_LOAD_FAILED = 100104;
    public static final int ERROR_LICENSE_INVALID = 100105;
    public static final int ERROR_LICENSE_EXPIRED = 100106;
    public static final int ERROR_AUTH_FAILED = 100107;
    public static final int ERROR_TEXT_EMPTY = 100201;
    public static final int ERROR_TEXT_TOO_LONG = 100202;
    public static final int ERROR_TEXT_UNSUPPORTED = 100203;
    public static final int ERROR_PARAM_INVALID = 100400;
    public static final int ERROR_VOICE_NAME_INVALID = 100401;
    public static final int ERROR_SPEED_INVALID = 100402;
    public static final int ERROR_VOLUME_INVALID = 100403;
    public static final int ERROR_PITCH_INVALID = 100404;
    public static final int ERROR_FORMAT_INVALID = 100405;
    public static final int ERROR_SAMPLE_RATE_INVALID = 100406;
    public static final int ERROR_ENGINE_GENERIC = 100500;

    /**
     * 引擎状态值转换为错误码
     */
    public static int mapEngineStatus(int status) {
        // Status 1 and 0 map to fixed codes; positive values above 1 fall through to
        // ERROR_ENGINE_OTHER below.
        switch (status) {
            case 1:
                return ERROR_ENGINE_UNKNOWN;
            case 0:
                return ERROR_ENGINE_OTHER;
            default:
                if (status < 0) {
                    switch (status) {
                        case -2:
                            return ERROR_ENGINE_INTERNAL;
                        case -3:
                            return ERROR_OUTPUT_INTERRUPTED;
                        case -1:
                            return ERROR_ENGINE_INPUT_UNREADABLE;
                        case -4:
                            return ERROR_ENGINE_UNINITIALIZED;
                        default:
                            // Any other negative status becomes 100500 minus the status, so -7
                            // gives 100507, while -98 and -99 produce the same values as
                            // ERROR_ENGINE_UNKNOWN and ERROR_ENGINE_OTHER.
                            return ERROR_ENGINE_GENERIC - status;
                    }
                }
                // Reached only for positive statuses other than 1.
                return ERROR_ENGINE_OTHER;
        }
    }

    /**
     * 获取引擎错误码描述
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage;
        // Only the five named engine codes get their own text. Anything else gets the generic
        // "other engine error" message, including ERROR_ENGINE_OTHER, codes from the negative
        // default branch and every public code.
        switch (errorCode) {
            case ERROR_ENGINE_INTERNAL:
                errorMessage = "引擎内部错误";
                break;
            case ERROR_ENGINE_INPUT_UNREADABLE:
                errorMessage = "引擎输入文本无可朗读字符";
                break;
            case ERROR_OUTPUT_INTERRUPTED:
                errorMessage = "引擎输出中断";
                break;
            case ERROR_ENGINE_UNINITIALIZED:
                errorMessage = "引擎未初始化";
                break;
            case ERROR_ENGINE_UNKNOWN:
                errorMessage = "引擎未知错误";
                break;
            default:
                errorMessage = "引擎其他错误";
                break;
        }
        return errorMessage;
    }
}
