package com.meituan.msi.api;

/**
 * An error of the MSI layer itself. {@link #fromCode} gives an error of the calling API's kind.
 */
public class MSIError extends Error {
    /** Errors found by the API while serving the call. */
    public static final int TYPE_API = 2;

    public MSIError(int errorType, int errorCode) {
        super(errorType, errorCode);
    }

    public static MSIError fromCode(int errorCode) {
        return new MSIError(TYPE_API, errorCode);
    }
}
