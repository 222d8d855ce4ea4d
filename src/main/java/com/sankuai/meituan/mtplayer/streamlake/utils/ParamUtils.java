/*
 * Translates a player error code, together with a secondary internal code, into one of a small set
 * of aggregated codes and stores it in a Bundle under the key MT_VOD_PLAY_AGGREGATION_ERROR_CODE.
 * The class holds no state, and the constants are the literal values the switch compares against,
 * each named after its own number.
 */
package com.sankuai.meituan.mtplayer.streamlake.utils;

import android.os.Bundle;
import android.util.Log;

public class ParamUtils {
    private static final String LOG_TAG = "ParamUtils";
    private static final int ERROR_CODE_NEG5011 = -5011; private static final int ERROR_CODE_NEG5013 = -5013;
    private static final int ERROR_CODE_NEG22403 = -22403; private static final int ERROR_CODE_NEG5012 = -5012; private static final int ERROR_CODE_NEG22404 = -22404;

    private static final int ERROR_CODE_NEG24106 = -24106; private static final int ERROR_CODE_NEG24118 = -24118; private static final int ERROR_CODE_NEG24105 = -24105;
    private static final int ERROR_CODE_NEG24102 = -24102; private static final int ERROR_CODE_NEG24101 = -24101;

    private static final int ERROR_CODE_NEG24007 = -24007; private static final int ERROR_CODE_NEG24109 = -24109;

    private static final int ERROR_CODE_NEG24021 = -24021; private static final int ERROR_CODE_NEG24202 = -24202; private static final int ERROR_CODE_NEG24200 = -24200;

    private static final int ERROR_CODE_NEG5103 = -5103; private static final int ERROR_CODE_NEG5141 = -5141;

    private static final int ERROR_CODE_NEG2403 = -2403; private static final int ERROR_CODE_NEG2404 = -2404;

    /**
     * Writes one int per call, replacing any earlier value under the same key. mt_internal_code
     * only matters for the -22403, -5011, -5012, -5013 and -22404 branches, where it decides
     * between a specific code and the fallback.
     */
    public static void addAggregationErrorCode(int errorCode, int mt_internal_code, Bundle bundle) {
        // With a null bundle nothing is written or logged.
        if (bundle == null) return;
        // Fallback for every path that assigns nothing below, including conditional branches whose
        // secondary check fails. For example, errorCode -5011 with mt_internal_code -2404 ends as
        // -9990100.
        int newErrorCode = -9990100;
        switch (errorCode) {
            case ERROR_CODE_NEG24200:
            case ERROR_CODE_NEG24202:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24102:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24101:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24105:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24106:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24109:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24118:
                newErrorCode = -9990002;
                break;
            // No break here, so control falls through into the -5013/-5011 case, which repeats the
            // same -2403 test; -22403 therefore ends with the same result as those two codes.
            case ERROR_CODE_NEG22403:
                if (mt_internal_code == ERROR_CODE_NEG2403) newErrorCode = -9990001;
            case ERROR_CODE_NEG5013:
            case ERROR_CODE_NEG5011:
                if (mt_internal_code == ERROR_CODE_NEG2403) newErrorCode = -9990001;
                break;
            // Only -2404 as the secondary code changes the result here; -2403 keeps the fallback.
            case ERROR_CODE_NEG22404:
                if (mt_internal_code == ERROR_CODE_NEG2404) newErrorCode = -9990004;
                break;
            // Both secondary codes are accepted: -2403 gives -9990001, -2404 gives -9990004, and
            // anything else keeps -9990100.
            case ERROR_CODE_NEG5012:
                if (mt_internal_code == ERROR_CODE_NEG2403) {
                    newErrorCode = -9990001;
                } else if (mt_internal_code == ERROR_CODE_NEG2404) {
                    newErrorCode = -9990004;
                }
                break;
            case ERROR_CODE_NEG5103:
            case ERROR_CODE_NEG5141:
                newErrorCode = -9990003;
                break;
            case ERROR_CODE_NEG24021:
                newErrorCode = -9990002;
                break;
            case ERROR_CODE_NEG24007:
                newErrorCode = -9990002;
                break;
            default:
                newErrorCode = -9990100;
        }
        bundle.putInt("MT_VOD_PLAY_AGGREGATION_ERROR_CODE", newErrorCode);
        Log.i(LOG_TAG, "addAggregationErrorCodeWithParam: " + bundle);
    }
}
