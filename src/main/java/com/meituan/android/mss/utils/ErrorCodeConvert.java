/*
 * Reduces an MssError to an int or string code; a service error takes precedence over a client
 * error.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.mss.net.error.MssError;

public class ErrorCodeConvert {

    public static int toErrorCode(MssError mssError) {
        // The int form uses the service's status code and the string form its code string. An
        // error with neither part gives -5012 or "unknown". mssError itself must be non-null.
        if (mssError.serviceError != null) {
            return mssError.serviceError.getStatusCode();
        } else if (mssError.clientError != null){
            return ConstantCode.toErrorCode(mssError.clientError.getThrowable());
        }
        return ConstantCode.CODE_UNKNOWN_ERROR;
    }

    public static String toErrorCodeString(MssError mssError) {
        if (mssError.serviceError != null) {
            return mssError.serviceError.getCode();
        } else if (mssError.clientError != null) {
            return "" + ConstantCode.toErrorCode(mssError.clientError.getThrowable());
        }
        return "unknown";
    }
}
