package com.sankuai.meituan.trafficcontroller.exception;

import java.io.IOException;

/**
 * Thrown in place of a network call whose URL is throttled.
 */
public class TooFrequentException extends IOException {

    public TooFrequentException() {
        super("Requests are too frequent");
    }
}
