package com.meituan.met.mercury.load.core;

/**
 * A load that failed, with the loader's error code and the resource(s) it was asked for.
 */
public class DDLoaderException extends Exception {
    /** The delivery service has no resource matching the request. */
    public static final short ERROR_CODE_NOT_MATCH_SERVER_RESOURCE = 10;
    /** The resource is not on this device. */
    public static final short ERROR_CODE_NO_LOCAL_RESOURCE = 11;
    /** A downloaded file does not match the checksum the delivery service listed. */
    public static final short ERROR_CODE_MD5_NOT_MATCH = 12;
    /** The request allows Wi-Fi only and the device is not on Wi-Fi. */
    public static final short ERROR_CODE_NOT_WIFI = 13;

    private final int errCode;
    private final String resourceName;

    public DDLoaderException(int errCode, String resourceName, String message) {
        super(message);
        this.errCode = errCode;
        this.resourceName = resourceName;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getResourceName() {
        return resourceName;
    }
}
