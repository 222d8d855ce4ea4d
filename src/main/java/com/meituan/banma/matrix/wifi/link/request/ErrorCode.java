/*
 * Integer codes for link failures (not ready, disconnected, timeout, rejected, invalid) and for a
 * server error.
 */
package com.meituan.banma.matrix.wifi.link.request;

public interface ErrorCode {
    int ERROR_LINK_NOT_READY = 150101;
    int ERROR_LINK_DISCONNECTED = 150102;
    int ERROR_LINK_TIMEOUT = 150104;
    int ERROR_LINK_REJECTED = 150105;
    int ERROR_LINK_INVALID = 150106;
    int ERROR_SERVER = 150700;

}
