package com.dianping.nvtunnelkit.exception;

import java.io.IOException;

/**
 * A frame larger than the kit allows.
 */
public class DataSizeLimitException extends IOException {

    public DataSizeLimitException(String message, int size) {
        super(message + ", size " + size);
    }
}
