/*
 * Unchecked base type for HttpException and ApiException, so one catch handles both.
 */
package com.meituan.banma.matrix.wifi.net.exception;

/**
 * 网络框架异常基类
 */
public class FilterCatException extends RuntimeException {

    public FilterCatException(String s) {
        super(s);
    }

}
