/*
 * Unchecked error that extends RuntimeException directly, so catching FilterCatException does not
 * catch it.
 */
package com.meituan.banma.matrix.wifi.net.exception;

/**
 * 接口时间频率控制异常
 */
public class FrequencyControlException extends RuntimeException {

    public FrequencyControlException(String s) {
        super(s);
    }

}
