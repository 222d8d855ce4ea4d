package com.sankuai.erp.core;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * Sending data to a printer failed: the channel is gone, refused the data or timed out.
 */
@KeepThis
public class TransmitterException extends Exception {

    public TransmitterException(String message) {
        super(message);
    }

    public TransmitterException(Throwable cause) {
        super(cause);
    }
}
