package com.meituan.android.mrn.config;

/**
 * Why an MRN page or preload failed, with the code that is reported.
 */
public enum MRNErrorType {
    /** The bundle is not installed on the device. */
    BUNDLE_NOT_FOUND(1001),
    /** No JS engine could be created to run the bundle. */
    ENGINE_CREATE_FAILED(1002);

    private final int errorCode;

    MRNErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
