/*
 * Unchecked error outside the FilterCatException hierarchy, thrown when no network connection is
 * found.
 */
package com.meituan.banma.matrix.wifi.net.exception;

/**
 * 当前网络不可用异常
 */
public class NoNetworkException extends RuntimeException {

    public NoNetworkException(String s) {
        super(s);
    }

}
