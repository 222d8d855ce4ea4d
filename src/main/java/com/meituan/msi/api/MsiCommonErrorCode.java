package com.meituan.msi.api;

/**
 * Errors every API shares (the 99xx codes), next to the APIs' own codes.
 */
public final class MsiCommonErrorCode {
    /** Errors of the call itself: missing or bad parameters, missing host pieces. */
    public static final int TYPE_COMMON = 1;
    /** Errors of the API's own work. */
    public static final int TYPE_API = MSIError.TYPE_API;
    /** Errors inside the MSI layer. */
    public static final int TYPE_INNER = 3;
    /** Permission refused or missing. */
    public static final int TYPE_PERMISSION = 4;

    public static final int CODE_NO_ACTIVITY = 9997;
    public static final int CODE_NO_PERMISSION = 9999;

    private MsiCommonErrorCode() {
    }

    public static IError fromCode(int code) {
        return new MSIError(TYPE_COMMON, code);
    }

    /** A parameter the call needs is missing or wrong. */
    public static IError paramError(int code) {
        return new MSIError(TYPE_COMMON, code);
    }

    /** The API's own work failed. */
    public static IError apiError(int code) {
        return new MSIError(TYPE_API, code);
    }

    /** The call needs an activity and the container has none. */
    public static IError noActivityError() {
        return new MSIError(TYPE_COMMON, CODE_NO_ACTIVITY);
    }

    public static IError innerError(int code) {
        return new MSIError(TYPE_INNER, code);
    }

    public static IError wrapCode(int code) {
        return new MSIError(TYPE_INNER, code);
    }

    public static IError fromException(Throwable e, int code) {
        return new MSIError(TYPE_INNER, code);
    }

    public static IError permissionError(int code) {
        return new MSIError(TYPE_PERMISSION, code);
    }

    public static IError noPermissionError() {
        return permissionError(CODE_NO_PERMISSION);
    }
}
