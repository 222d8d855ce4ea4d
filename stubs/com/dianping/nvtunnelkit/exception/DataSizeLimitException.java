// Stand-in for the tunnel kit's exception for a frame larger than the kit allows.
package com.dianping.nvtunnelkit.exception;

import java.io.IOException;

public class DataSizeLimitException extends IOException {

    public DataSizeLimitException(String message, int size) {
        super(message + ", size " + size);
    }
}
